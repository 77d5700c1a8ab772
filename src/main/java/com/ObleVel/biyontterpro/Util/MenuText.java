package com.ObleVel.biyontterpro.Util;

/**
 * Default English menu labels. Fields are public and not final so language subclasses can
 * overwrite them in their constructors. Some labels carry emoticons or markers like "(β)", which
 * appear in the menu as written.
 */
public class MenuText {
	public String Account			="Account";				//アカウント
	public String GetTimeline		="GetTimeline";			//Timeline再取得
	public String Settings			="Settings";			//設定
	public String Backlight			="Backlight";			//バックライト切替
	public String Column			="Column(･ω･*)ﾉ";			//カラム設定
	public String ChangeScreenOrientation
									="ChangeScreenOrientation";	//画面向き変更
	public String ChangeStream		="ChangeStream";		//ストリーム切替
	public String RecordedTweets	="RecordedTweets";		//後で読むリスト
	public String Wallpaper			="Wallpaper";			//壁紙変更

	public String Mute				="Mute";				//ミュート設定
	public String DirectMessage		="DirectMessage";		//DirectMessage
	public String About				="About";				//このアプリについて
	public String Exit				="Exit";				//終了

	public String favoriteUser		="FavoriteUser";		//ふぁぼった人

	public String Favorite			="Favorite";		//お気に入り
	public String Retweet			="Retweet";				//リツイート
	public String Reply				="Reply！";				//返信
	public String Deselect			="Deselect≡(　εX)";		//選択解除
	public String RetweetedByUser	="RTByUser";			//RTした人
	public String Quote				="Quote(^_^)/";			//引用
	public String Copy				="Copy♪";				//パクる
	public String Bomb				="Bomb!!";				//爆撃
	/**
	 * The field name TofuBuster is kept, but the label shown is "Plug-in".
	 */
	public String TofuBuster		="Plug-in";				//プラグイン
	public String SaveTweet			="SaveTweet";			//ツイート保存
	public String Share				="Share(っ'ヮ'c)";		//共有
	public String Conversation		="Conversation";		//会話
	public String Delete			="Delete！";			//消去

	public String TweetItem			="TweetItem";		//Tweetメニュー設定
	public String URLQuote			="URLQuote";			//URL引用
	public String color				="ColorLabel";			//カラーラベル
	/**
	 * The misspelling "Notifition" is the text shown to the user.
	 */
	public String NOTIFITION		="Notifition";			//通知確認

	public String ActionMode		="ActionMode";			//動作モード

	public String UP				="UP";				//カラムの上に

	public String EternalForceBlizzard	="EternalForceBlizzard";	//エターナルフォースブリザード

	public String RegularExpression	="RegularExpression(β)";	//正規表現抽出
	public String Toast				="Toast(β)";				//ツイートポップアップ
	public String Tools				="Tools";						//ツール
	public String Pro				="GetProMode!";					//ProVersionになる!

	public String user				="User";						//ユーザー
	public String tag				="HashTag";						//ハッシュタグ
	public String url				="URL";							//URL
	public String favstar			="Favstar";						//Favstar
}

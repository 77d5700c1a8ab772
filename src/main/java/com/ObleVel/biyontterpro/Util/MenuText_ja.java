package com.ObleVel.biyontterpro.Util;

/**
 * Japanese labels. They are assigned after super(), so each one replaces the English default. Any
 * MenuText field not assigned here keeps its English text.
 */
public class MenuText_ja extends MenuText{
	public MenuText_ja(){
		super();
		favoriteUser	="ふぁぼった人";
		Account			="アカウント";			//アカウント
		GetTimeline		="Timeline再取得";		//Timeline再取得
		Settings		="設定";				//設定
		Backlight		="バックライト切替";	//バックライト切替
		Column			="カラム設定";			//カラム設定
		ChangeScreenOrientation			="画面向き変更";//画面向き変更
		ChangeStream	="ストリーム切替";		//ストリーム切替
		RecordedTweets	="後で読むリスト";		//後で読むリスト
		Wallpaper		="壁紙変更";			//壁紙変更
		Mute			="ミュート設定";		//ミュート設定
		// DirectMessage, url and favstar keep the same text as in English.
		DirectMessage	="DirectMessage";		//DirectMessage
		About			="このアプリについて";	//このアプリについて
		Exit			="終了";				//終了
		Favorite		="お気に入り";			//お気に入り
		Retweet			="リツイート";			//リツイート
		Reply			="返信！";				//返信
		Deselect		="選択解除";			//選択解除　≡(　εX)
		RetweetedByUser	="RTした人";			//RTした人
		Quote			="引用";				//引用
		Copy			="パクる";				//パクる♪
		Bomb			="爆撃";				//爆撃
		TofuBuster		="プラグイン";			//プラグイン

		SaveTweet		="ツイート保存";		//ツイート保存

		Share			="共有";				//共有
		Conversation	="会話";				//会話
		Delete			="消去！";				//消去

		TweetItem		="Tweetメニュー設定";	//Tweetメニュー設定

		URLQuote		="URL引用";				//URL引用
		color			="カラーラベル";		//カラーラベル
		NOTIFITION		="通知確認";			//通知確認
		ActionMode		="動作モード";			//動作モード
		UP				="カラムの上に";		//カラムの上に
		EternalForceBlizzard	="エターナルフォースブリザード";//エターナルフォースブリザード
		RegularExpression	="正規表現抽出(β)";		//正規表現抽出
		Toast			="ツイートポップアップ(β)";//ツイートポップアップ
		Tools			="ツール";				//ツール
		Pro				="ProVersionになる!";	//ProVersionになる！

		user			="ユーザー";			//ユーザー
		tag				="ハッシュタグ";		//ハッシュタグ
		url				="URL";					//URL
		favstar			="Favstar";				//Favstar
	}
}

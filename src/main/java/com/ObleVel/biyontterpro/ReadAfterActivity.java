package com.ObleVel.biyontterpro;

import com.ObleVel.biyontterpro.Util.FileReadWrite;

import java.util.ArrayList;

/**
 * The tweets saved for later (ReadAfter.dat, newest first, at most 50 as TwitterButtonActions
 * writes them), shown with the default account as timeline rows.
 */
public class ReadAfterActivity extends ShowConversation {

	@Override
	protected void loadRows() {
		ArrayList<TwitterStatus> list = new FileReadWrite(activity).readSerializeData("ReadAfter.dat");
		if (list != null) {
			userPage.pageData.list.addAll(list);
		}
		userPage.adapter.notifyDataSetChanged();
	}
}

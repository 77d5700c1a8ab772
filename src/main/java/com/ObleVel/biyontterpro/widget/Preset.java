package com.ObleVel.biyontterpro.widget;

import java.io.Serializable;
import java.util.ArrayList;

/** A named set of accounts (user ids) to select for the Select action mode */
public class Preset implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public ArrayList<Long> userIds;

	public Preset(String name, ArrayList<Long> userIds) {
		this.name = name;
		this.userIds = userIds;
	}
}

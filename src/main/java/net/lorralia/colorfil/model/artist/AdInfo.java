/*
 * Holds serializable texts, two int type codes, a link list and a nick, with no behaviour of its
 * own.
 */
package net.lorralia.colorfil.model.artist;

import java.io.Serializable;
import java.util.ArrayList;

import net.lorralia.colorfil.model.LinkInfo;

public class AdInfo implements Serializable {

	public String intro;
	public String translateContent;
	public int introType;
	public int transType;
	public ArrayList<LinkInfo> linkArray;
	public String nick;
}

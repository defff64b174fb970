/*
 * Turns a JSON reply string into a list of SongDetail objects and keeps the paging data of that
 * reply. parse reads the status field first and reads the count, message, more-pages flag and song
 * entries only when that status is zero; the getters then report what the latest successful parse
 * stored.
 */
package app.jsonparse;

import java.util.ArrayList;

import app.error.DataFetchException;

import app.order.SongDetail;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPage {



	private String apiVersion = "1";
	/**
	 * Created on the first parse and reused afterwards, so each later parse appends its songs to
	 * the same list rather than starting fresh.
	 */
	private ArrayList<SongDetail> items = null;
	private int total = 0;
	private boolean hasNext = false;
	private String message = null;


	public ArrayList<SongDetail> parse(String content) throws Exception {


		if (items == null) {
			items = new ArrayList<>();
		}

		JSONObject object = new JSONObject(content);

		// With no "o" field nothing is read and the list comes back as it stood, empty on a first
		// call; a non-numeric value makes Integer.parseInt throw.
		if (!object.isNull("o")) { // single number (integer),  "0" if OK.
			int err = Integer.parseInt(object.getString("o"));
			if (err == 0) {// Status Ok 0
				if (!object.isNull("a")) {
					total = object.getInt("a");
				}

				if (!object.isNull("m")) {
					message = object.optString("m");
				}

				if (!object.isNull("h")) {
					hasNext = object.optInt("h") == 1;
				}

				if (!object.isNull("b")) {
						JSONArray groups = object.getJSONArray("b");
						for (int i = 0 ; i < groups.length() ; i++){
							JSONObject j = groups.getJSONObject(i);
							SongDetail songDetail = new SongDetail();
							if (!j.isNull("b1")){
								songDetail.setSongId(j.getString("b1"));
							}
							if (!j.isNull("b2")){
								songDetail.setSingerName(j.getString("b2"));
							}
							if (!j.isNull("b3")){
								songDetail.setAlbumName(j.getString("b3"));
							}
							if (!j.isNull("b4")){
								songDetail.setFileUrl(j.getString("b4"));
							}
							if (!j.isNull("b5")){
								songDetail.setLrcUrl(j.getString("b5"));
							}
							if (!j.isNull("b6")){
								songDetail.setScoreUrl(j.getString("b6"));
							}
							if (!j.isNull("b7")){
								songDetail.setSongAlias(j.getString("b7"));
							}
							if (!j.isNull("b8")){
								songDetail.setPitchUrl(j.getString("b8"));
							}
							if (!j.isNull("b9")){
								songDetail.setCoverUrl(j.getString("b9"));
							}
							items.add(songDetail);
						}
				}

			} else {
				throw new DataFetchException();
			}
		}


		return items;
	}

	public int getTotal() {
		return total;
	}

	public String getMessage() {
		return message;
	}

	public boolean isHasNext() {
		return hasNext;
	}
}

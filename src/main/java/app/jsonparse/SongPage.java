/*
 * Fills a list of Order objects from one JSON page string, along with the page title, a more-pages
 * flag and the tracking code of the first entry. parseFromJson returns without change on null or
 * blank input or when field "0" holds "1"; otherwise it reads the page fields, then maps each
 * element of array "e" into an Order by short keys. Malformed JSON surfaces as DataFetchException,
 * and songs keeps growing if the method is called again on the same instance.
 */
package app.jsonparse;

import java.util.ArrayList;

import app.error.DataFetchException;

import app.order.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongPage {

	private ArrayList<Order> songs = null;
	private String title = null;
	/**
	 * Set only when the element at index 0 carries "ec"; otherwise it keeps its earlier value,
	 * null on a fresh page.
	 */
	public String firstId = null;
	
	private boolean hasMore = false;
	

	public SongPage() {
		this.songs = new ArrayList<Order>();
	}

	public void parseFromJson(String json) throws DataFetchException {

		if (json != null && json.trim().length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(json);

				// "1" in "0" means there is nothing to read
				if (!jsonObj.isNull("0")) {
					if ("1".equals(jsonObj.getString("0"))) {
						return;
					}
				}

				if (!jsonObj.isNull("d")) {
					this.title = jsonObj.getString("d");
				}

				if (!jsonObj.isNull("n")) {
					this.hasMore = (1 == jsonObj.getInt("n"));
				}

				// Prefix taken from "f" and glued in front of the "e5" and "el" values; it stays
				// empty when "f" is absent, so those values pass through unchanged.
				String diqu = "";
				if (!jsonObj.isNull("f")) {
					diqu = jsonObj.getString("f");
				}

				if (!jsonObj.isNull("e")) {
					JSONArray groups = jsonObj.getJSONArray("e");
					for (int i = 0; i < groups.length(); i++) {
						JSONObject jb = groups.getJSONObject(i);
						Order songinfo = new Order();

						if (!jb.isNull("e1")) {
							songinfo.setTitle(jb.getString("e1"));
						}
						if (!jb.isNull("e2")) {
							songinfo.setNotes(jb.getString("e2"));
						}
						if (!jb.isNull("e3")) {
							// Blank strings are skipped, but a non-blank non-number throws
							// NumberFormatException, which the JSONException handler below does
							// not catch; the same holds for "ea" and "eb".
							String setQuantity = jb.getString("e3");
							if (setQuantity != null && setQuantity.trim().length() > 0) {
								songinfo.setQuantity(Order.normalizeMode(Integer.parseInt(setQuantity)));
							}
						}
						if (!jb.isNull("e4")) {
							songinfo.setAddressLine1(jb.getString("e4"));
						}
						if (!jb.isNull("e5")) {
							songinfo.setCompany(diqu+jb.getString("e5"));
						}
						if (!jb.isNull("e6")) {
							songinfo.setAddressLine2(jb.getString("e6"));
						}
						if (!jb.isNull("e7")) {
							songinfo.setDeliveryNote(jb.getString("e7"));
						}
						if (!jb.isNull("e8")) {
							songinfo.setPhone(jb.getString("e8"));
						}
						if (!jb.isNull("e9")) {
							songinfo.setState(jb.getString("e9"));
						}
						if (!jb.isNull("ea")) {
							String price = jb.getString("ea");
							if (price != null && price.trim().length() > 0) {
								songinfo.setPieces(Integer.parseInt(price));
							}
						}

						if (!jb.isNull("eb")) {
							String ev = jb.getString("eb");
							if (ev != null && ev.trim().length() > 0) {
								songinfo.setRank(Integer.parseInt(ev));
							}
						}

						if (!jb.isNull("ec")) {
							songinfo.setTrackingCode(jb.getString("ec"));
							if (i == 0) {
								firstId = jb.getString("ec");
							}
						}
						if (!jb.isNull("ed")) {
							songinfo.setZipCode(jb.getString("ed"));
						}
						if (!jb.isNull("eh")) {
							songinfo.setPriority(jb.getInt("eh"));
						}
						if (!jb.isNull("ei")) {
							songinfo.setFlags(jb.getInt("ei"));
						}
						if (!jb.isNull("ej")) {
							songinfo.setDeliveryName(jb.getString("ej"));
						}
						if (!jb.isNull("ek")) {
							songinfo.setDeliveryTo(jb.getString("ek"));
						}
						// Runs after "e7", so when both are present this prefixed value replaces
						// the one set from "e7".
						if (!jb.isNull("el")) {
							songinfo.setDeliveryNote(diqu+jb.getString("el"));
						}
						if (!jb.isNull("mId")) {
							songinfo.setShippingNote(jb.optString("mId"));
						}
						if (!jb.isNull("album")){
							songinfo.setVerified(jb.optInt("album") == 1);
						}
						// Keys and values are paired by index and stored only when both arrays are
						// non-empty and equal in length; for example two keys and two values
						// become options [k0,k1] and items [v0,v1], while two keys and three
						// values leave both unset.
						if (!jb.isNull("jumpTermK") && !jb.isNull("jumpTermV")){
							JSONArray jt = jb.optJSONArray("jumpTermK");
							JSONArray jt2 = jb.optJSONArray("jumpTermV");
							ArrayList<String> v = new ArrayList<>();
							ArrayList<String> k = new ArrayList<>();
							if (jt.length() > 0 && jt2.length() > 0){
								if (jt.length() == jt2.length()){
									for (int s = 0 ; s < jt.length() ; s++){
										String kt = jt.getString(s);
										String vt = jt2.getString(s);
										k.add(kt);
										v.add(vt);
									}
								}
							}
							if (k.size() > 0 && v.size() > 0) {
								if (k.size() == v.size()) {
									songinfo.setOptions(k);
									songinfo.setItems(v);
								}
							}
						}

						if (!jb.isNull("ePet")) {
							songinfo.setStatus(jb.optInt("ePet"));
						}
						if (!jb.isNull("eRec")) {
							songinfo.setType(jb.optInt("eRec"));
						}
						if (!jb.isNull("eDes")){
							songinfo.setNickname(jb.optString("eDes"));
						}
						if (!jb.isNull("ePhoto")){
							songinfo.setTag(jb.optString("ePhoto"));
						}
						if (!jb.isNull("weight")){
							songinfo.lineNumber = jb.optInt("weight");
						}
						if (!jb.isNull("click")){
							songinfo.multiplier = jb.optInt("click");
						}
						this.songs.add(songinfo);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				throw new DataFetchException();
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<Order> getSongs() {
		return songs;
	}

	public boolean isHasMore() {
		return hasMore;
	}
}

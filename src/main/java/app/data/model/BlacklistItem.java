/*
 * Holds one blacklist entry and builds its display line from the date and reason, coloring each
 * with its own color resource.
 */
package app.data.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.util2.AppUtils;
import app.util2.TextUtil;

import com.app.hero.ui.R;

public class BlacklistItem {
	private String nickname;
	private String reason;
	private String userId;
	private String date;
	private int type;
	
	public SpannableString buildDisplayText() {
	    // Returns null when either date or reason fails TextUtil.isNotBlank; nickname, userId and
	    // type play no part in the text.
	    if (TextUtil.isNotBlank(date) && TextUtil.isNotBlank(reason)) {
	        String partStr1 = AppUtils.getStringRes(R.string.family_blacklist_item_add_1);
	        String partStr2 = AppUtils.getStringRes(R.string.family_blacklist_item_add_2);
	        String wholeStr = TextUtil.concat(date, " ", partStr1, reason, partStr2);
	        SpannableString spannableString = new SpannableString(wholeStr);
	        
	        int colorId = AppUtils.getColorCompat(R.color.family_blacklist_item_date);
	        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorId);
	        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the colored
	        // range.
	        spannableString.setSpan(colorSpan, 0, date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	        colorId = AppUtils.getColorCompat(R.color.family_blacklist_item_user_name);
	        colorSpan = new ForegroundColorSpan(colorId);
	        // The offsets assume wholeStr is the five parts joined in order. With a 10-character
	        // date, a 3-character partStr1, a 4-character reason and a 2-character partStr2, the
	        // length is 20. The date span is then 0 to 10 and the reason span is 14 to 18.
	        spannableString.setSpan(colorSpan, date.length() + 1 + partStr1.length(), 
	        		wholeStr.length() - partStr2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        
	        return spannableString;
	    }
	    
	    return null;
	}
	
	public String getNickname() {
		return nickname;
	}	
	
	public String getUserId() {
		return userId;
	}	

	public int getType() {
		return type;
	}	
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setType(int type) {
		this.type = type;
	}
}

/*
 * Pulls the no value out of a reply string when its error code is 0, returning null for null or
 * blank input or any other code.
 */
package app.pay;

public class ResponseParser {
   	
	private final int zero = 0;
	private final String errorCodeTag = "error_code=\"";
	private final String noTag = "no=\"";
	private final String endTag = "\"/>";
	
	public ResponseParser()
	{
	}

	protected String parseResult(String ret)
	{  
		String customData = null;
		if(ret != null && ret.trim().length() > 0)
		{			
			int errorCodeIndex = ret.indexOf(errorCodeTag);
			int customIndex = ret.indexOf(noTag);			
			int endIndex = ret.lastIndexOf(endTag);
			int tmp = errorCodeIndex + errorCodeTag.length();
			
			// Only the one character after error_code=" is read; for error_code="0" no="abc"/> it
			// parses 0 and returns abc, and a non-digit there throws NumberFormatException.
			if(Integer.parseInt(ret.substring(tmp, tmp + 1)) == zero)
			{
				customData = ret.substring(customIndex + noTag.length(), endIndex);
			}			
		}
		return customData;
	}

}

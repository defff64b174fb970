/*
 * Holds one pay setting's name, id, type and state, filled through setters; state starts at 1 and
 * type at 3.
 */
package app.pay;

public class PaySettings
{
	private int state = 1;
	private int type = 3;
	private String name = null;
	private String id = null;
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setState(int state)
	{
		this.state = state;
	}
}

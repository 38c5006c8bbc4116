package kr.co.priretec.remonsdk.common;

/**
 * User's age and gender ("M"/"F") sent with the ad request.<br>
 */
public class AdInfo
{
	/**
	 * age stays 0 and gender null until set; the setters do not check their values.
	 */
	private int age = 0;
	private String gender = null;

	public int getAge()
	{
		return age;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public String getGender()
	{
		return gender;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}
}

package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Account data kept on the device: the logged-in accounts' profiles, their connection data,
 * names that logged in, third-party logins, logout states, accepted protocol versions, bound
 * Weibo users and the Sina token. Profiles and names are read by position, so columns keep their
 * order. onCreate only creates missing tables, so it may run on an open database.
 */
public class AccountDatabaseHelper extends SQLiteOpenHelper
{
	public AccountDatabaseHelper(Context context)
	{
		super(context, "accountdb", null, 1);
	}

	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_TALENT_ACCOUNT_TABLE_V2 (id integer primary key,"
			+ "loginUserId text,nickName text,sex text,level text,province text,city text,point text,"
			+ "rank text,headUrl text,singTitle text,attentionCount integer,fansCount integer,"
			+ "favoriteCount integer,shareCount integer,intro text,school text,ksongGroup text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_TALENT_ACCOUNT_CONNECTION_TABLE (id integer primary key,"
			+ "loginUserId text,content text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_TALENT_ACCOUNT_NAME_LOGIN_SUCC (id integer primary key,"
			+ "accountName text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_FB_AND_QQ_LOGIN_INFO_ (id integer primary key,"
			+ "field1 text,field2 text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_TABLE_ACCOUNT_LOGIN_EXIT_STATE (id integer primary key,"
			+ "userId text,state integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_TALENT_ACCOUNT_PROTOCAL_VERSIOIN (id integer primary key,"
			+ "userId text,protocalVer integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_LOCAL_SONG_PROTOCAL_VERSIOIN (id integer primary key,"
			+ "userId text,protocalVer integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_WEIBO_USER_INFO_TABLE (id integer primary key,"
			+ "userId text,name text,headUrl text,weiboType integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_SINA_OAUTH_TWO_ACCOUNT_TABLE (id integer primary key,"
			+ "userId text,screenName text,accessToken text,accessTokenSecret text)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}
}

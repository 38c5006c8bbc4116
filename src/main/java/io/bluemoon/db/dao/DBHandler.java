/*
 * Keeps the app's local SQLite store in step with app objects: each public method turns DTO fields
 * into ContentValues or SQL and turns cursor rows back into DTOs through the database that getDb()
 * from DBHandlerBase supplies. Server data such as fandoms, artists, albums, songs and star
 * comments is written in bulk inside transactions, and the Info table records per-category sync
 * days. Notes, pushed alarms, deny lists, reports, lock-screen themes and messages, and key/value
 * pairs each have their own read and write paths. Many writes try an insert first and fall back to
 * an update when the insert throws. The note and unread queries read the logged-in user's index
 * from MainUserCtrl.
 */
package io.bluemoon.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daltator.activity.login.MainUserCtrl;

import io.bluemoon.activity.lockscreen.factory.LockThemeHelper;
import io.bluemoon.db.dto.AlbumDTO;
import io.bluemoon.db.dto.AlbumSongDTO;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.db.dto.ArtistImageCategorizeDTO;
import io.bluemoon.db.dto.CategoryDTO;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.ContentSchedule;
import io.bluemoon.db.dto.ContentYoutube;
import io.bluemoon.db.dto.DenyUserDTO;
import io.bluemoon.db.dto.FandomInfoDTO;
import io.bluemoon.db.dto.FavoriteFandomDTO;
import io.bluemoon.db.dto.LockMessageDTO;
import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.db.dto.LockThemeDTO;
import io.bluemoon.db.dto.LsStarCommentDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.db.dto.PushedAlarmDTO;
import io.bluemoon.db.dto.ScheduleAlarmDTO;
import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.db.dto.StarTimeDTO;
import io.bluemoon.db.dto.StoreLink;
import io.bluemoon.helper.FandomListHelper;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.L;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.Values;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class DBHandler extends DBHandlerBase{


	/**
	 * Caches the row count for each star-comment filter, keyed by the exact SQL filter text, so
	 * getLsStarComment can skip the COUNT query. The WeakHashMap can drop an entry once no other
	 * reference to its key string remains, so a count may be worked out again. The synchronized
	 * wrapper lets several threads share the static map.
	 */
	private static Map<String, Integer> mpLsStarCommentMaxCount = Collections.synchronizedMap(new WeakHashMap<String, Integer>());

	/**
	 * Picks the random row offset in getLsStarComment.
	 */
	private Random random = new Random();

	/**********************
	 *
	 * 싱글톤
	 *
	 *********************/
	private static DBHandler _instance;


	/**
	 * Private, so getInstance is the only way to get a handler.
	 */
	private DBHandler(){

	}

	/**
	 * Creates the single instance lazily on first use. The second null check inside the class lock
	 * stops two threads that both passed the first check from each building an instance.
	 */
	public static DBHandler getInstance(){


		if (_instance == null){
			synchronized (DBHandler.class) {
				if (_instance == null){
					_instance = new DBHandler();
				}
			}
		}


		return _instance;
	}
	

	/**
	 * Sets the flag for one message's row and does not insert one. A missing row changes nothing
	 * and still returns true. Only an exception gives false.
	 */
	public boolean updateBoardMessageAlarmDenyStatus(long messageIndex, int flag){

		ContentValues values = new ContentValues();

		try{
			values.put("flag", flag);
			getDb().update("BoardMessageAlarmDeny", values, "messageIndex = " + messageIndex, null);

			if (Values.IS_DEBUG)
				L.p("updateBoardMessageAlarmDenyStatus 성공 : " );

			return true;
		} catch (Throwable t){
			L.p("업데이트 실패  : " + t);
			return false;
		}


	}

	/**
	 * Upsert: tries to insert a new row for messageIndex, and if the insert throws for any reason,
	 * updates the existing row through updateBoardMessageAlarmDenyStatus and returns its result.
	 */
	public boolean insertBoardMessageAlarmDenyStatus(long messageIndex, int flag){

		ContentValues values = new ContentValues();

		try{
			values.put("flag", flag);
			values.put("messageIndex", messageIndex);
			getDb().insertOrThrow("BoardMessageAlarmDeny", null, values);

			if (Values.IS_DEBUG)
				L.p("insertBoardMessageAlarmDenyStatus 성공 : " );

			return true;
		} catch (Throwable t){
			return updateBoardMessageAlarmDenyStatus(messageIndex, flag);
		}


	}

	/**
	 * Returns the stored flag, or 1 when the message has no row, so 1 is the default state for
	 * messages never touched.
	 */
	public int getBoardMessageAlarmDenyStatus(long messageIndex){

		String sql = "SELECT flag FROM BoardMessageAlarmDeny WHERE messageIndex = " + messageIndex;
		Cursor c = getDb().rawQuery(sql, null);

		int ret = 1;

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getInt(0);
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * True when the user has a row in DenyUser. The parameter is bound as a string, and LIMIT 1
	 * stops the scan at the first match.
	 */
	public boolean isDenyUser(long userIndex){

		String sql = "SELECT userIndex FROM DenyUser WHERE userIndex = ? LIMIT 1";

		Cursor c = getDb().rawQuery(sql, new String[]{userIndex + ""});

		boolean ret = false;

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = true;
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * True only when an undeleted FavoriteFandom row exists for the artist. Rows marked isDeleted
	 * = 1 count as not favorited.
	 */
	public boolean isFavoritedFandom(int artistID) {
		String sql = "select sortIndex from FavoriteFandom where isDeleted = 0 AND artistID = " + artistID;

		Cursor c = getDb().rawQuery(sql, null);

		boolean ret = false;
		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
				{
					ret = true;
				}
			}
			finally
			{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Shorthand for the unlimited list: a limit of 0 adds no LIMIT clause.
	 */
	public ArrayList<FavoriteFandomDTO> getFavoriteFandomList(){
		return getFavoriteFandomList(0);
	}

	/**
	 * Lists undeleted favorites, highest sortIndex first. For example, limitCount 3 appends "
	 * limit 3", and 0 returns every row.
	 */
	public ArrayList<FavoriteFandomDTO> getFavoriteFandomList(int limitCount){

		String sql = "SELECT favoriteFandomIdInServer, sortIndex, artistID, name, isMan" +
				" FROM FavoriteFandom WHERE isDeleted = 0" +
				" ORDER BY sortIndex desc";

		if (limitCount != 0){
			sql += " limit " + limitCount;
		}

		Cursor c = getDb().rawQuery(sql, null);

		ArrayList<FavoriteFandomDTO> ret = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{

						// parseFavoriteFandomDTO runs a second query for each row while this
						// cursor is still open.
						FavoriteFandomDTO dto = parseFavoriteFandomDTO(c);

						ret.add(dto);

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Reads columns by position, so the SELECT in getFavoriteFandomList must keep the order
	 * favoriteFandomIdInServer, sortIndex, artistID, name, isMan. Any positive stored isMan value
	 * reads as true.
	 */
	private FavoriteFandomDTO parseFavoriteFandomDTO(Cursor c) {

		long favoriteFandomIdInServer = c.getLong(0);
		long sortIndex = c.getLong(1);
		int artistID = c.getInt(2);
		String name = c.getString(3);
		boolean isMan = c.getInt(4) > 0;


		FavoriteFandomDTO dto = new FavoriteFandomDTO();
		dto.favoriteFandomIdInServer = favoriteFandomIdInServer;
		dto.sortIndex = sortIndex;
		dto.artistID = artistID;
		dto.name = name;
		dto.isMan = isMan;

		// For rows from getFavoriteFandomList this lookup finds the same undeleted row the list
		// query already matched.
		dto.isFavorite =  isFavoritedFandom(dto.artistID);

		return dto;
	}

	/**
	 * Stores the enum by name(), which getPushedAlarmList turns back with valueOf, so renaming a
	 * PushedAlarmCategory constant would break reading old rows. The boolean isRead is stored as 1
	 * or 0.
	 */
	public void insertPushedAlarm(PushedAlarmDTO dto) {

		ContentValues values = new ContentValues();

		values.put("category", dto.category.name());
		values.put("registerTime", dto.registerTime);
		values.put("userImgUrl", dto.userImgUrl);
		values.put("userName", dto.userName);
		values.put("message", dto.message);

		values.put("targetIndex", dto.targetIndex);

		values.put("artistID", dto.artistID);
		values.put("artistName", dto.artistName);
		values.put("contentID", dto.contentID);

		values.put("isRead", dto.isRead ? 1 : 0);

		getDb().insert("PushedAlarm", null, values);

		if (Values.IS_DEBUG)
			L.p("insertPushedAlarm 성공 : " + dto);

	}


	/**
	 * A null category reports true, so a caller that checks before inserting skips alarms with no
	 * category. Otherwise it looks for any row with the same category name and targetIndex.
	 */
	public boolean isExistPushedAlarm(PushedAlarmDTO.PushedAlarmCategory category, long targetIndex){

		if (category == null){
			return true;
		}

		String sql = "SELECT targetIndex FROM PushedAlarm WHERE category = ? AND targetIndex = ? LIMIT 1";

		Cursor c = getDb().rawQuery(sql, new String[]{
				category.name(), targetIndex + ""
		});

		boolean ret = false;

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = true;
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * A null where clause applies the update to every PushedAlarm row.
	 */
	public void updatePushedAlarmToReadAll(){

		ContentValues values = new ContentValues();

		values.put("isRead", 1);

		getDb().update("PushedAlarm", values, null, null);

		if (Values.IS_DEBUG)
			L.p("updatePushedAlarmToReadAll 성공 : ");


	}

	/**
	 * Changes the read flag of every row with this category and target, and returns true when at
	 * least one row changed.
	 */
	public boolean updatePushedAlarmFlag(boolean isRead, long targetIndex, PushedAlarmDTO.PushedAlarmCategory category){

		ContentValues values = new ContentValues();

		values.put("isRead", isRead ? 1 : 0);

		int affectedRows = getDb().update("PushedAlarm", values, "category = ? and targetIndex = ?",
				new String[] { category.name(), targetIndex + ""});

		return affectedRows > 0;
	}

	/**
	 * An empty where clause is treated by SQLiteDatabase.delete as no filter, so every pushed
	 * alarm is removed.
	 */
	public void deleteAllPushedAlarm(){
		getDb().delete("PushedAlarm", "", null);
	}


	/**
	 * Adds unread pushed alarms to unread notes. getUnreadNoteCount gives 0 when no user is logged
	 * on, so then only alarms count.
	 */
	public boolean hasUnReadPushedUserNoti(){

		 int pushedAlarm = getInstance().getPushedAlarmUnReadCount();
		 int note = getInstance().getUnreadNoteCount();

		 return pushedAlarm + note > 0;
	}


	/**
	 * Counts every unread alarm row. The grouped list queries below collapse duplicates, so this
	 * count can be higher than the number of listed entries.
	 */
	public int getPushedAlarmUnReadCount(){

		String sql = "select count(*) from PushedAlarm where isRead = 0";

		Cursor c = getDb().rawQuery(sql, null);

		int ret = 0;

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getInt(0);
				}
			} finally{
				c.close();
			}
		}

		return ret;
	}

	/**
	 * Counts unread rows for one target and category. The category is the stored enum name, passed
	 * as a plain string.
	 */
	public int getUnreadPushedAlarmCount(long targetIndex, String category)
	{
		String sql = "SELECT COUNT(*) FROM PushedAlarm WHERE targetIndex = ? AND category = ? AND isRead = ?";
		
		Cursor c = getDb().rawQuery(sql, new String[] { targetIndex + "", category, "0" });
		
		int ret = 0;
		
		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
				{
					ret = c.getInt(0);
				}
			}
			finally
			{
				c.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * Builds the unread page query. GROUP BY targetIndex, category folds repeated alarms for the
	 * same target into one entry, newest registerTime first. The two LIMIT placeholders are filled
	 * by getPushedAlarmList.
	 */
	public ArrayList<PushedAlarmDTO> getUnReadPushedAlarmList(int startPos) {
		StringBuilder queryBuilder = new StringBuilder();
		
		queryBuilder.append("SELECT targetIndex, userImgUrl, userName, message, category, registerTime, isRead, artistID, artistName, contentID")
		.append(" FROM PushedAlarm")
		.append(" WHERE isRead = 0")
		.append(" GROUP BY targetIndex, category ORDER BY registerTime DESC")
		.append(" LIMIT ?, ?");
		
		return getPushedAlarmList(startPos, queryBuilder.toString());
	}
	
	/**
	 * Same query as getUnReadPushedAlarmList but for rows already marked read.
	 */
	public ArrayList<PushedAlarmDTO> getReadPushedAlarmList(int startPos) {
		StringBuilder queryBuilder = new StringBuilder();
		
		queryBuilder.append("SELECT targetIndex, userImgUrl, userName, message, category, registerTime, isRead, artistID, artistName, contentID")
		.append(" FROM PushedAlarm")
		.append(" WHERE isRead = 1")
		.append(" GROUP BY targetIndex, category ORDER BY registerTime DESC")
		.append(" LIMIT ?, ?");
		
		return getPushedAlarmList(startPos, queryBuilder.toString());
	}
	
	/**
	 * Fills LIMIT ?, ? with startPos as the offset and a fixed page of 30. For example, startPos
	 * 60 returns entries 61 to 90. The column indexes below follow the SELECT list of both
	 * callers.
	 */
	private ArrayList<PushedAlarmDTO> getPushedAlarmList(int startPos, String query) {
		Cursor c = getDb().rawQuery(query, new String[] { String.valueOf(startPos), String.valueOf(30) });
		
		ArrayList<PushedAlarmDTO> result = new ArrayList<PushedAlarmDTO>();
		
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						long targetIndex = c.getLong(0);
						String userImgUrl = c.getString(1);
						String userName = c.getString(2);
						String message = c.getString(3);
						String category = c.getString(4);
						String registerTime = c.getString(5);
						boolean isRead = c.getInt(6) == 1;
						int artistID = c.getInt(7);
						String artistName = c.getString(8);
						long contentID = c.getLong(9);

						PushedAlarmDTO dto = new PushedAlarmDTO();
						dto.targetIndex = targetIndex;
						dto.userImgUrl = userImgUrl;
						dto.userName = userName;
						dto.message = message;
						// valueOf throws if the stored name is no longer a PushedAlarmCategory
						// constant.
						dto.category = PushedAlarmDTO.PushedAlarmCategory.valueOf(category);
						dto.registerTime = registerTime;
						dto.isRead = isRead;
						dto.artistID = artistID;
						dto.artistName = artistName;
						dto.contentID = contentID;

						result.add(dto);
					} while (c.moveToNext());
				}
			}
			finally {
				c.close();
			}
		}
		
		return result;
	}

	/**
	 * Looks up the sync day stored under the key that categoryToString builds. When there is no
	 * row it returns the fixed fallback date string, which makes a never-synced category look out
	 * of date.
	 */
	public String getLastUpdate(CategoryDTO categoryDTO){
		String sql = "select lastUpdateDay from Info where category = ?";

		String category = categoryToString(categoryDTO);
		Cursor c = getDb().rawQuery(sql, new String[]{category});

		String ret = "1981-03-25";
		if (c != null) {
			if (c.moveToFirst()) {
				ret = c.getString(0);
			}
			c.close();
		}

		return ret;

	}

	//목적 : 데이터 동기화
	//설명 : 지원 아티스트의 데이터를 설정함
	public void setAlbumList(ArrayList<AlbumDTO> arrDto){

		// All replacements share one transaction: if any replaceAlbum throws,
		// setTransactionSuccessful is skipped, and endTransaction rolls back every album written
		// in this call.
		getDb().beginTransaction();

		try{
			for (AlbumDTO stAlbum : arrDto) {
				replaceAlbum(stAlbum);
			}

			getDb().setTransactionSuccessful();
		}finally{
			getDb().endTransaction();
		}

	}

	/**
	 * Removes every artist row for all languages before a fresh setArtistList.
	 */
	public void clearArtistList(){
		getDb().delete("Artist", null, null);
	}

	//목적 : 데이터 동기화
	//설명 : 지원 아티스트의 데이터를 설정함
	public void  setArtistList(ArrayList<ArtistDTO> arrDto){

		// One transaction for the whole list, so a failure part-way leaves the previous artist
		// rows unchanged.
		getDb().beginTransaction();

		try{
			for (ArtistDTO artist : arrDto) {
				replaceArtist(artist);
			}

			getDb().setTransactionSuccessful();
		}finally{
			getDb().endTransaction();
		}

	}


	/**
	 * Writes all songs in one transaction. replaceAlbumSong reads song.youtubeType.name(), so each
	 * song must carry a youtubeType.
	 */
	public void setAlbumSongList(ArrayList<AlbumSongDTO> arrDto){

		getDb().beginTransaction();

		try{
			for (AlbumSongDTO iDolSongDTO : arrDto) {
				replaceAlbumSong(iDolSongDTO);
			}

			getDb().setTransactionSuccessful();
		}finally{
			getDb().endTransaction();
		}

	}

	/**
	 * Writes every fandom in one transaction so readers never see a half-written list.
	 */
	public void setFandomList(ArrayList<FandomInfoDTO> arrDto){

		getDb().beginTransaction();

		try{
			for (FandomInfoDTO fandomInfo : arrDto) {
				replaceFandom(fandomInfo);
			}

			getDb().setTransactionSuccessful();
		}finally{
			getDb().endTransaction();
		}

	}

	/**
	 * Records today as the sync day for a key given directly as text. It writes the same Info row
	 * that getLastUpdate(String) reads. replace overwrites an earlier day for the key when the
	 * table holds the key unique.
	 */
	public void insertUpdateDay(String categoryDTO){
		ContentValues values = new ContentValues();

		String category = categoryDTO;
		values.put("lastUpdateDay", DateUtil.getToday());
		values.put("category", category);

		getDb().replace("Info", null, values);

		if (Values.IS_DEBUG)
			L.p("insertUpdateDay 성공 : " + category + "  "+ DateUtil.getToday());
	}

	/**
	 * Like insertUpdateDay(String) but stores the caller's date text as given. The debug log
	 * prints today's date, not the stored one.
	 */
	public void insertUpdateDayCustom(String category, String date){

		ContentValues values = new ContentValues();

		values.put("lastUpdateDay", date);
		values.put("category", category);

		getDb().replace("Info", null, values);

		if (Values.IS_DEBUG)
			L.p("insertUpdateDayCustom 성공 : " + category + "  "+ DateUtil.getToday());
	}


	/**
	 * Ignores user index 0 and the logged-in user's own index, so a user can never block
	 * themselves. regDate is the formatted current time, which getDenyUserList sorts on, and it is
	 * left out when formatting returns null.
	 */
	public void insertDenyUser(long userID, String name){

		if (userID == 0 || (MainUserCtrl.getInstance().userInfo != null && userID == MainUserCtrl.getInstance().userInfo.userIndex))
			return;

		ContentValues values = new ContentValues();

		String date = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");

		values.put("userIndex", userID);
		values.put("name", name);
		if (date != null) values.put("regDate", date );

		getDb().replace("DenyUser", null, values);

		if (Values.IS_DEBUG)
			L.p("insertDenyUser 성공 : " + userID);

	}

	/**
	 * Stores today under the key from categoryToString. getLastUpdate(CategoryDTO) reads it with
	 * the same key.
	 */
	public void insertUpdateDay(CategoryDTO categoryDTO){
		ContentValues values = new ContentValues();

		String category = categoryToString(categoryDTO);
		values.put("lastUpdateDay", DateUtil.getToday());
		values.put("category", category);

		getDb().replace("Info", null, values);

		if (Values.IS_DEBUG)
			L.p("insertUpdateDay 성공 : " + categoryDTO + "   " + category + "  "+ DateUtil.getToday());
	}

	/**
	 * Empties FandomList for every language.
	 */
	public void deleteFandomList(){
		getDb().delete("FandomList", null, null);
	}

	public void deleteDenyUser(int userIndex){

		getDb().delete("DenyUser", "userIndex = ?", new String[]{userIndex + ""});

	}


	/**
	 * Deletes only notes and NoteDeny rows sent before the fixed cutoff timestamp, for the user as
	 * sender, as receiver, and as deny partner. Datetime() parses the literal so the comparison is
	 * made against SQLite datetime text.
	 */
	public void deleteOldNoteList(long userIndex){

		String deleteDateHurdle = "2016-05-31 02:29:28.0";

		getDb().delete("Note", "senderDBID = ?    AND sendTime < Datetime('" + deleteDateHurdle + "')", new String[]{userIndex + ""});
		getDb().delete("Note", "receiverDBID = ?  AND sendTime < Datetime('" + deleteDateHurdle + "')", new String[]{userIndex + ""});
		getDb().delete("NoteDeny", "partnerID = ? AND sendTime < Datetime('" + deleteDateHurdle + "')", new String[]{userIndex + ""});

	}

	/**
	 * Removes every note exchanged with the user, on either side, and the user's NoteDeny row,
	 * with no time limit.
	 */
	public void deleteNoteList(long userIndex){

		getDb().delete("Note", "senderDBID = ?", new String[]{userIndex + ""});
		getDb().delete("Note", "receiverDBID = ?", new String[]{userIndex + ""});
		getDb().delete("NoteDeny", "partnerID = ?", new String[]{userIndex + ""});
		
	}

    /**
     * Deletes one note by its id, which can be a temporary id from getTemporaryNoteID.
     */
    public void deleteNote(long noteIndex) {

        getDb().delete("Note", "noteID = ?", new String[]{noteIndex + ""});

    }

	/**
	 * Newest blocks first, ordered by the regDate text that insertDenyUser writes.
	 */
	public ArrayList<DenyUserDTO> getDenyUserList(){

		String sql = "select userIndex, name from DenyUser order by regDate desc";
		Cursor c = getDb().rawQuery(sql, null);

		ArrayList<DenyUserDTO> ret = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{
						int userIndex = c.getInt(0);
						String name = c.getString(1);

						DenyUserDTO denyUserDTO = new DenyUserDTO();
						denyUserDTO.userIndex = userIndex;
						denyUserDTO.name = name;

						ret.add(denyUserDTO);

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Returns the partner's NoteDeny flag, or 1 when there is no row.
	 */
	public int getNoteDenyStatus(long userIndex){

		String sql = "SELECT flag FROM NoteDeny WHERE partnerID = " + userIndex;
		Cursor c = getDb().rawQuery(sql, null);

		int ret = 1;

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getInt(0);
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Updates the flag only. No matching row still returns true, and only an exception returns
	 * false.
	 */
	public boolean updateNoteDenyStatus(long userIndex, int flag){

		ContentValues values = new ContentValues();

		try{
			values.put("flag", flag);
			getDb().update("NoteDeny", values, "partnerID = " + userIndex, null);

			if (Values.IS_DEBUG)
				L.p("updateNoteDenyStatus 성공 : " );

			return true;
		} catch (Throwable t){
			L.p("업데이트 실패  : " + t);
			return false;
		}


	}

	/**
	 * Marks with status -1 every note whose id is at or above the temporary-id threshold used by
	 * getTemporaryNoteID and that is not already -1. getUnreadNoteCount and getUnReadNoteList then
	 * count those rows whatever their sender or receiver.
	 */
	public boolean updateNoteError(){

		ContentValues values = new ContentValues();

		try{
			values.put("status", -1);
			getDb().update("Note", values, "status != -1 AND noteID >= 2147482647", null);

			if (Values.IS_DEBUG)
				L.p("updateNotError 성공 : " );

			return true;
		} catch (Throwable t){
			L.p("업데이트 실패  : " + t);
			return false;
		}

	}


	/**
	 * Insert first. If the insert throws, for example because the partner already has a row, it
	 * falls back to updateNoteDenyStatus.
	 */
	public boolean insertNoteDenyStatus(long userIndex, int flag){

		ContentValues values = new ContentValues();

		try{
			values.put("flag", flag);
			values.put("partnerID", userIndex);
			getDb().insertOrThrow("NoteDeny", null, values);

			if (Values.IS_DEBUG)
				L.p("insertNoteDenyStatus 성공 : " );

			return true;
		} catch (Throwable t){
			return updateNoteDenyStatus(userIndex, flag);
		}


	}

	/**
	 * replace writes the full row and overwrites any existing note with the same key.
	 */
	public void insertNote(NoteDTO noteDTO){

		ContentValues values = new ContentValues();

		values.put("noteID", noteDTO.noteID);
		values.put("artistID", noteDTO.artistID);
		values.put("senderDBID", noteDTO.senderDBID);
		values.put("receiverDBID", noteDTO.receiverDBID);
		values.put("senderName", noteDTO.senderName);
		values.put("receiverName", noteDTO.receiverName);
		values.put("senderImgUrl", noteDTO.senderImgUrl);
		values.put("receiverImgUrl", noteDTO.receiverImgUrl);
		values.put("content", noteDTO.content);
		values.put("sendTime", noteDTO.sendTime);
		values.put("status", noteDTO.status);

		getDb().replace("Note", null, values);

		if (Values.IS_DEBUG)
			L.p("insertNote 성공, sendTime : " + noteDTO.sendTime);
	}

	/**
	 * Rewrites the row stored under tempNoteID with the server's note data, including its new
	 * noteID, so a locally sent note takes its real id. Nothing happens when no user is logged on.
	 */
	public void updateNote(NoteDTO noteDTO, long tempNoteID){

		if (!MainUserCtrl.getInstance().isLogon())
			return;

		ContentValues values = new ContentValues();

		values.put("noteID", noteDTO.noteID);
		values.put("artistID", noteDTO.artistID);
		values.put("senderDBID", noteDTO.senderDBID);
		values.put("receiverDBID", noteDTO.receiverDBID);
		values.put("senderName", noteDTO.senderName);
		values.put("receiverName", noteDTO.receiverName);
		values.put("senderImgUrl", noteDTO.senderImgUrl);
		values.put("receiverImgUrl", noteDTO.receiverImgUrl);
		values.put("content", noteDTO.content);
		values.put("sendTime", noteDTO.sendTime);
		values.put("status", noteDTO.status);

		getDb().update("Note", values, "noteID = ?", new String[]{tempNoteID + ""});

		if (Values.IS_DEBUG)
			L.p("updateNote 성공, TempNoteID/NoteID " + tempNoteID + "/" + noteDTO.noteID);
	}

	/**
	 * Column positions assume the Note table order noteID, artistID, senderDBID, receiverDBID,
	 * senderName, receiverName, senderImgUrl, receiverImgUrl, content, sendTime, status. noteID is
	 * copied from the argument, not read back. Returns null when no user is logged on or the note
	 * is missing.
	 */
	public NoteDTO getNoteOne(long noteID){

		if (!MainUserCtrl.getInstance().isLogon())
			return null;

		NoteDTO ret = null;

		String sql = "SELECT * FROM Note WHERE noteID = ? LIMIT 1";
		Cursor c = getDb().rawQuery(sql, new String[]{noteID + ""});

		if (c != null){

			try{
				if (c.moveToFirst()){

					ret = new NoteDTO();

					int artistID = c.getInt(1);
					int senderDBID = c.getInt(2);
					int receiverDBID = c.getInt(3);
					String senderName = c.getString(4);
					String receiverName = c.getString(5);
					String senderImgUrl = c.getString(6);
					String receiverImgUrl = c.getString(7);
					String content = c.getString(8);
					String sendTime = c.getString(9);
					int status = c.getInt(10);

					ret.noteID = noteID;
					ret.artistID = artistID;
					ret.senderDBID = senderDBID;
					ret.receiverDBID = receiverDBID;
					ret.senderName = senderName;
					ret.receiverName = receiverName;
					ret.senderImgUrl = senderImgUrl;
					ret.receiverImgUrl = receiverImgUrl;
					ret.content = content;
					ret.sendTime = sendTime;
					ret.status = status;

				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Gives local notes an id above every server id. If the current MAX(noteID) is below the
	 * threshold, the threshold itself is returned, otherwise max + 1. For example, max 500 gives
	 * the threshold, and max equal to the threshold + 3 gives the threshold + 4. A null cursor
	 * returns the threshold at once.
	 */
	public long getTemporaryNoteID(){

		long ret = 0;

		String sql = "SELECT MAX(noteID) FROM Note";
		Cursor c = getDb().rawQuery(sql, null);

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getLong(0);
				}
			}finally{
				c.close();
			}
		} else {
			return 2147482647;
		}

		if (ret >= 2147482647)
			ret = ret + 1;
		else
			ret = 2147482647;

		return ret;

	}


	/**
	 * Sets status 4 on every note where the user is sender or receiver and the status is not
	 * already 4. Returns true when any row changed, and false when no user is logged on.
	 */
	public boolean updateNoteRead(long userIndex){

		if (!MainUserCtrl.getInstance().isLogon())
			return false;

		ContentValues values = new ContentValues();

		values.put("status", 4);
		int affectedRows = getDb().update("Note", values, "( receiverDBID = ? OR senderDBID = ? ) AND status != ?",
				new String[]{ userIndex + "", userIndex + "", "4" });

		return affectedRows > 0;
	}

	/**
	 * Same as updateNoteRead but for the logged-in user's own index, so every note they take part
	 * in is marked with status 4.
	 */
	public void updateAllNoteRead(){

		if (!MainUserCtrl.getInstance().isLogon())
			return;

		ContentValues values = new ContentValues();

		values.put("status", 4);

		getDb().update("Note", values, "(receiverDBID = ? OR senderDBID = ?) AND status != ?",
				new String[]{ MainUserCtrl.getInstance().userInfo.userIndex + "", MainUserCtrl.getInstance().userInfo.userIndex + "", "4" });


		if (Values.IS_DEBUG)
			L.p("updateAllNoteRead 성공");
	}

	/**
	 * Counts notes addressed to the current user by someone else whose status is not 4, plus every
	 * status -1 row from updateNoteError. The logon check comes first because userInfo is read for
	 * the bindings.
	 */
	public int getUnreadNoteCount(){

		if (!MainUserCtrl.getInstance().isLogon())
			return 0;

		int ret = 0;
		String sql = "SELECT COUNT(*) FROM Note " +
				"WHERE (status != ? AND senderDBID != ? AND receiverDBID = ?) OR status = ?";

		Cursor c = getDb().rawQuery(sql, new String[]{"4",
				MainUserCtrl.getInstance().userInfo.userIndex + "",
				MainUserCtrl.getInstance().userInfo.userIndex + "",
				"-1"
		});

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getInt(0);
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Same count limited to notes that partnerId sent to the current user, plus every status -1
	 * row.
	 */
	public int getUnreadNoteCount(long partnerId){

		if (!MainUserCtrl.getInstance().isLogon())
			return 0;

		int ret = 0;
		String sql = "SELECT COUNT(*) FROM Note " +
				"WHERE (status != ? AND senderDBID = ? AND receiverDBID = ?) OR status = ?";

		Cursor c = getDb().rawQuery(sql, new String[]{"4",
				partnerId + "",
				MainUserCtrl.getInstance().userInfo.userIndex + "",
				"-1"
		});

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getInt(0);
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Adds the fixed sendTime cutoff to the partner count and binds the same four values.
	 */
	public int getUnreadOldNoteCount(long partnerId){

		if (!MainUserCtrl.getInstance().isLogon())
			return 0;

		int ret = 0;
		String sql = "SELECT COUNT(*) FROM Note " +
        "WHERE sendTime < Datetime('2016-05-31 02:29:28.0') AND (status != ? AND senderDBID = ? AND receiverDBID = ?) OR status = ?";

		Cursor c = getDb().rawQuery(sql, new String[]{"4",
				partnerId + "",
				MainUserCtrl.getInstance().userInfo.userIndex + "",
				"-1"
		});

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getInt(0);
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Shows one row per conversation among notes with status 4 or 2 that involve the current user.
	 * The inner query sorts by noteID ascending, and GROUP BY senderDBID + receiverDBID groups on
	 * the pair's sum, so user 10 and partner 25 map to 35 in either direction. Pages of 30 are
	 * ordered by noteID descending. It reads userInfo without a logon check before getNoteList
	 * runs its own.
	 */
	public ArrayList<NoteDTO> getReadNoteList(int startPos){

		String sql = "SELECT * FROM (" +
		"SELECT * FROM Note WHERE ( status = ? OR status = ? ) AND ( senderDBID = ? OR receiverDBID = ? ) ORDER BY noteID ASC) AS T " +
		"GROUP BY (senderDBID + receiverDBID) ORDER BY noteID DESC LIMIT ?, ?";

		Cursor c = getDb().rawQuery(sql, new String[]{"4",
													  "2",
													  MainUserCtrl.getInstance().userInfo.userIndex+"",
													  MainUserCtrl.getInstance().userInfo.userIndex+"",
													  startPos+"", "30"});

		return getNoteList(c);

	}

	/**
	 * Same grouping and paging as getReadNoteList, limited to notes sent before the fixed cutoff.
	 */
	public ArrayList<NoteDTO> getReadOldNoteList(int startPos){

		String sql = "SELECT * FROM (" +
				"SELECT * FROM Note WHERE sendTime < Datetime('2016-05-31 02:29:28.0') AND ( status = ? OR status = ? ) AND ( senderDBID = ? OR receiverDBID = ? ) ORDER BY noteID ASC) AS T " +
				"GROUP BY (senderDBID + receiverDBID) ORDER BY noteID DESC LIMIT ?, ?";

		Cursor c = getDb().rawQuery(sql, new String[]{"4",
				"2",
				MainUserCtrl.getInstance().userInfo.userIndex+"",
				MainUserCtrl.getInstance().userInfo.userIndex+"",
				startPos+"", "30"});

		return getNoteList(c);

	}

	/**
	 * Conversations with unread incoming notes, or with status -1 notes, one row per sum of sender
	 * and receiver ids, 30 per page from startPos.
	 */
	public ArrayList<NoteDTO> getUnReadNoteList(int startPos){

		String sql = "SELECT * FROM (" +
				"SELECT * FROM Note " +
				"WHERE (status != ? AND senderDBID != ? AND receiverDBID = ?) OR status = ? " +
				"ORDER BY noteID ASC) AS T " +
				"GROUP BY (senderDBID + receiverDBID) ORDER BY noteID DESC LIMIT ?, ?";

		Cursor c = getDb().rawQuery(sql, new String[]{"4",
				MainUserCtrl.getInstance().userInfo.userIndex+"",
				MainUserCtrl.getInstance().userInfo.userIndex+"",
				"-1",
				startPos+"", "30"});

		return getNoteList(c);

	}

	/**
	 * The unread conversation query with the fixed sendTime cutoff added before the status filter.
	 */
	public ArrayList<NoteDTO> getUnReadOldNoteList(int startPos){

		String sql = "SELECT * FROM (" +
				"SELECT * FROM Note " +
				"WHERE sendTime < Datetime('2016-05-31 02:29:28.0')" +
				" AND (status != ? AND senderDBID != ? AND receiverDBID = ?) OR status = ? " +
				"ORDER BY noteID ASC) AS T " +
				"GROUP BY (senderDBID + receiverDBID) ORDER BY noteID DESC LIMIT ?, ?";

		Cursor c = getDb().rawQuery(sql, new String[]{"4",
				MainUserCtrl.getInstance().userInfo.userIndex+"",
				MainUserCtrl.getInstance().userInfo.userIndex+"",
				"-1",
				startPos+"", "30"});

		return getNoteList(c);

	}

	/**
	 * Shared row reader for the note list queries. Their SELECT * over the derived table keeps
	 * Note's column order, which the fixed indexes here depend on. It returns an empty list when
	 * no user is logged on.
	 */
	private ArrayList<NoteDTO> getNoteList(Cursor c){

		if (!MainUserCtrl.getInstance().isLogon())
			return new ArrayList<>();

		ArrayList<NoteDTO> ret = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do {

						int noteID = c.getInt(0);
						int artistID = c.getInt(1);
						int senderDBID = c.getInt(2);
						int receiverDBID = c.getInt(3);
						String senderName = c.getString(4);
						String receiverName = c.getString(5);
						String senderImgUrl = c.getString(6);
						String receiverImgUrl = c.getString(7);
						String content = c.getString(8);
						String sendTime = c.getString(9);
						int status = c.getInt(10);

						NoteDTO noteDTO = new NoteDTO();
						noteDTO.noteID = noteID;
						noteDTO.artistID = artistID;
						noteDTO.senderDBID = senderDBID;
						noteDTO.receiverDBID = receiverDBID;
						noteDTO.senderName = senderName;
						noteDTO.receiverName = receiverName;
						noteDTO.senderImgUrl = senderImgUrl;
						noteDTO.receiverImgUrl = receiverImgUrl;
						noteDTO.content = content;
						noteDTO.sendTime = sendTime;
						noteDTO.status = status;

						ret.add(noteDTO);

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		return ret;
	}

	/**
	 * Reads up to 20 pre-cutoff notes between the current user and partnerID, newest first from
	 * offset startPos. It then reverses them so the returned page runs oldest to newest. For
	 * example, startPos 0 gives the 20 most recent notes in time order.
	 */
	public ArrayList<NoteDTO> getOldNoteList(long partnerID, int startPos){

		if (!MainUserCtrl.getInstance().isLogon())
			return new ArrayList<>();

		String sql = "SELECT * FROM Note WHERE sendTime < Datetime('2016-05-31 02:29:28.0') AND ((senderDBID = ? AND receiverDBID = ?) OR (senderDBID = ? AND receiverDBID = ?)) ORDER BY noteID DESC LIMIT ?, ?";
		Cursor c = getDb().rawQuery(sql, new String[]{ MainUserCtrl.getInstance().userInfo.userIndex + "",
				partnerID + "",
				partnerID + "",
				MainUserCtrl.getInstance().userInfo.userIndex + "",
				startPos + "", "20"});

		ArrayList<NoteDTO> ret = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do {

						int noteID = c.getInt(0);
						int artistID = c.getInt(1);
						int senderDBID = c.getInt(2);
						int receiverDBID = c.getInt(3);
						String senderName = c.getString(4);
						String receiverName = c.getString(5);
						String senderImgUrl = c.getString(6);
						String receiverImgUrl = c.getString(7);
						String content = c.getString(8);
						String sendTime = c.getString(9);
						int status = c.getInt(10);

						NoteDTO noteDTO = new NoteDTO();
						noteDTO.noteID = noteID;
						noteDTO.artistID = artistID;
						noteDTO.senderDBID = senderDBID;
						noteDTO.receiverDBID = receiverDBID;
						noteDTO.senderName = senderName;
						noteDTO.receiverName = receiverName;
						noteDTO.senderImgUrl = senderImgUrl;
						noteDTO.receiverImgUrl = receiverImgUrl;
						noteDTO.content = content;
						noteDTO.sendTime = sendTime;
						noteDTO.status = status;

						ret.add(noteDTO);

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		Collections.reverse(ret);

		return ret;

	}

	/**
	 * Returns null for artistID 0 without querying, and null when FandomList has no row for the
	 * artist.
	 */
	public String getSearchKeyword(int artistID){

		if (artistID == 0)
			return null;

		String ret = null;

		String sql = "SELECT searchKeyword FROM FandomList WHERE artistID = " + artistID;
		Cursor c = getDb().rawQuery(sql, null);

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getString(0);
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Reads one fandom, or null. strftime trims registrationDate to year-month-day. The select
	 * list must stay in the 22-column order that parseFandomInfo reads.
	 */
	public FandomInfoDTO getFandomInfo(int artistID){


		FandomInfoDTO ret = null;

		String sql = "SELECT artistID, name, imageLink, storeLink, debutInfo, teamInfo, isMan, isGroup, strftime('%Y-%m-%d', registrationDate) as registrationDate, " +
				"popularityRating, introduceApp, dailyVisit, dailyMessage, dailyShare, dailyLike, " +
				"weeklyVisit, weeklyMessage, weeklyShare, weeklyLike, searchKeyword, tagPresetID, url " +
				"FROM FandomList WHERE artistID = " + artistID;

		Cursor c = getDb().rawQuery(sql, null);

		if (c != null){

			try{
				if (c.moveToFirst()){

					ret = parseFandomInfo(c);
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Lists the fandoms for the current language code. The orderBy constant's name() is used
	 * directly as the ORDER BY column, so every OrderBy constant must match a FandomList column.
	 */
	public ArrayList<FandomInfoDTO> getFandomList(int isMan, FandomListHelper.OrderBy orderBy){

		ArrayList<FandomInfoDTO> ret = new ArrayList<>();

        String sortDirect = "";
		// Sorting by name is ascending, and every other order is descending, so larger ratings or
		// counts come first.
		switch(orderBy){
			case name:
				sortDirect = "asc";
				break;
			default:
                sortDirect = "desc";
                break;
		}


		StringBuilder query = new StringBuilder();
		query.append("SELECT artistID, name, imageLink, storeLink, debutInfo, teamInfo, isMan, isGroup, ")
				.append("strftime('%Y-%m-%d', registrationDate) as registrationDate, popularityRating, introduceApp, ")
				.append("dailyVisit, dailyMessage, dailyShare, dailyLike, ")
				.append("weeklyVisit, weeklyMessage, weeklyShare, weeklyLike, searchKeyword, tagPresetID, url ")
				.append("FROM FandomList ")
				.append("WHERE languageCode = '").append(LocaleUtil.getLanguageCode().name()).append('\'');

		// 2 and -1 mean no gender filter
		if (isMan != 2 && isMan != -1) {
			query.append("AND isMan = ").append(isMan);
		}

		query.append(" ORDER BY ").append(orderBy.name()).append(" ").append(sortDirect);


		Cursor c = getDb().rawQuery(query.toString(), null);

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{

						FandomInfoDTO fandomInfoDTO = parseFandomInfo(c);

						ret.add(fandomInfoDTO);

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Maps the shared 22-column select list by position: columns 11 to 14 fill the daily counters
	 * and 15 to 18 the weekly ones, in VISIT, MESSAGE, SHARE, LIKE order. storeLink comes back
	 * from the JSON text that replaceFandom wrote.
	 */
	private FandomInfoDTO parseFandomInfo(Cursor c) {

		FandomInfoDTO fandomInfoDTO = new FandomInfoDTO();

		fandomInfoDTO.artistID = c.getInt(0);
		fandomInfoDTO.name = c.getString(1);
		fandomInfoDTO.imageLink = c.getString(2);


		fandomInfoDTO.storeLink = StoreLink.FromJsonString(c.getString(3));


		fandomInfoDTO.debutInfo = c.getString(4);
		fandomInfoDTO.teamInfo = c.getString(5);
		fandomInfoDTO.isMan = c.getInt(6) > 0;
		fandomInfoDTO.isGroup = c.getInt(7) > 0;

		fandomInfoDTO.registrationDate = c.getString(8);
		fandomInfoDTO.popularityRating = c.getInt(9);
		fandomInfoDTO.introduceApp = c.getString(10);

		fandomInfoDTO.daily[FandomInfoDTO.VISIT] = c.getInt(11);
		fandomInfoDTO.daily[FandomInfoDTO.MESSAGE] = c.getInt(12);
		fandomInfoDTO.daily[FandomInfoDTO.SHARE] = c.getInt(13);
		fandomInfoDTO.daily[FandomInfoDTO.LIKE] = c.getInt(14);

		fandomInfoDTO.weekly[FandomInfoDTO.VISIT] = c.getInt(15);
		fandomInfoDTO.weekly[FandomInfoDTO.MESSAGE] = c.getInt(16);
		fandomInfoDTO.weekly[FandomInfoDTO.SHARE] = c.getInt(17);
		fandomInfoDTO.weekly[FandomInfoDTO.LIKE] = c.getInt(18);

		fandomInfoDTO.searchKeyword = c.getString(19);
		fandomInfoDTO.tagPresetID = c.getInt(20);

        fandomInfoDTO.url = c.getString(21);

		return fandomInfoDTO;
	}

	/**
	 * Sorts by albumType first, then newest release date within each type, which lines up with the
	 * section sizes from getSectionPositionList.
	 */
	public ArrayList<AlbumDTO> getAlbumList(int artistID){

		String sql = "select imageLink, albumType, albumName, albumArtist, albumTitleSong, albumReleaseDate, albumID " +
		"from Album where artistID = ? order by albumType, albumReleaseDate desc";

		Cursor c = getDb().rawQuery(sql, new String[]{artistID + ""});

		ArrayList<AlbumDTO> ret = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{
						AlbumDTO album = new AlbumDTO();
						album.imageLink = c.getString(0);
						album.albumType = c.getString(1);
						album.albumName = c.getString(2);
						album.albumArtist = c.getString(3);
						album.albumTitleSong = c.getString(4);
						album.albumReleaseDate = c.getString(5);
						album.albumID = c.getString(6);

						ret.add(album);

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Matches on artistID and the current language code. The nameForSearch column is read into
	 * keyword_ko.
	 */
	public ArrayList<ArtistDTO> getArtistList(int artistID){

		String sql = "select name, nameForSearch, artistID, imageLink, artistPersonalID, activityInfo, " +
				"groupName, birthDay, starTimeText, bodyInfo, debutInfo, tagPresetID " +
				" from Artist where artistID = ?" +
				" AND languageCode = ?";

		Cursor c = getDb().rawQuery(sql, new String[]{artistID + "", LocaleUtil.getLanguageCode().name() });

		ArrayList<ArtistDTO> ret = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{
						ArtistDTO artist = new ArtistDTO();
						artist.name = c.getString(0);
						artist.keyword_ko = c.getString(1);
						artist.artistID = c.getInt(2);
						artist.imageLink = c.getString(3);
						artist.artistPersonalID = c.getInt(4);
						artist.activityInfo = c.getString(5);
						artist.groupName = c.getString(6);
						artist.birthDay = c.getString(7);
						artist.starTimeText = c.getString(8);
						artist.bodyInfo = c.getString(9);
						artist.debutInfo = c.getString(10);
						artist.tagPresetID = c.getInt(11);

						ret.add(artist);

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * youtubeType stays null when the column is null, and valueOf throws if the stored text names
	 * no YoutubeType constant.
	 */
	public ArrayList<AlbumSongDTO> getAlbumSongList(String albumID){

		String sql = "select albumID, songID, songName, singerName, gasa, youtubeLink, youtubeType from Song where albumID = ? ";

		Cursor c = getDb().rawQuery(sql, new String[]{albumID});

		ArrayList<AlbumSongDTO> ret = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{
						AlbumSongDTO song = new AlbumSongDTO();
						song.albumID = c.getString(0);
						song.songID = c.getString(1);
						song.songName = c.getString(2);
						song.singerName = c.getString(3);
						song.gasa = c.getString(4);
						song.youtubeLink = c.getString(5);
						if(c.getString(6) != null) {
							song.youtubeType = AlbumSongDTO.YoutubeType.valueOf(c.getString(6));
						}

						ret.add(song);

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}


	/**
	 * Builds section sizes in Values.ALBUM_TYPE order, skipping types that have no albums. For
	 * example, counts 3, 0 and 2 give [3, 2].
	 */
	public Integer[] getSectionPositionList(int artistID){

		ArrayList<Integer> arrInt = new ArrayList<>();
		for(String str : Values.ALBUM_TYPE) {
			int _i = getSectionPosition(str, artistID);
			if(_i != 0){
				arrInt.add(_i);
			}
		}

		Integer[] arrResult = new Integer[arrInt.size()];

		arrResult = arrInt.toArray(arrResult);
		return arrResult;

	}

	/**
	 * Counts the artist's albums of one type, giving 0 when there are none or the cursor is null.
	 */
	public int getSectionPosition(String albumType, int artistID){

		String sql = "select count(albumType) from Album  where albumType = ? and artistID = ?";

		Cursor c = getDb().rawQuery(sql, new String[]{albumType,  "" +  artistID});


		int ret = 0;

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getInt(0);
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * replace inserts the album or overwrites the row that shares its key. Callers outside a
	 * transaction commit each album alone.
	 */
	public void replaceAlbum(AlbumDTO album){

		ContentValues values = new ContentValues();

		values.put("artistID", album.artistID);
		values.put("albumID", album.albumID);
		values.put("albumType", album.albumType);
		values.put("albumTitleSong", album.albumTitleSong);
		values.put("imageLink", album.imageLink);
		values.put("albumName", album.albumName);
		values.put("albumArtist", album.albumArtist);
		values.put("albumReleaseDate", album.albumReleaseDate);

		getDb().replace("Album", null, values);

		if (Values.IS_DEBUG)
			L.p("album 넣음 : " + album);
	}

	/**
	 * Writes languageCode too, so getArtistList and getArtistCount can filter by the current
	 * locale.
	 */
	private void replaceArtist(ArtistDTO artist){

		ContentValues values = new ContentValues();

		values.put("artistID", artist.artistID);
		values.put("artistPersonalID", artist.artistPersonalID);
		values.put("name", artist.name);
		values.put("nameForSearch", artist.keyword_ko);
		values.put("tagPresetID", artist.tagPresetID);
		values.put("imageLink", artist.imageLink);
		values.put("activityInfo", artist.activityInfo);
		values.put("groupName", artist.groupName);
		values.put("birthDay", artist.birthDay);
		values.put("starTimeText", artist.starTimeText);
		values.put("bodyInfo", artist.bodyInfo);
		values.put("debutInfo", artist.debutInfo);
		values.put("languageCode", artist.languageCode);

		getDb().replace("Artist", null, values);

		if (Values.IS_DEBUG)
			L.p("artist 넣음 : " + artist);
	}

	/**
	 * youtubeType is stored by name() so getAlbumSongList can rebuild it with valueOf.
	 */
	public void replaceAlbumSong(AlbumSongDTO song){

		ContentValues values = new ContentValues();

		values.put("songID", song.songID);
		values.put("albumID", song.albumID);
		values.put("songName", song.songName);
		values.put("singerName", song.singerName);
		values.put("gasa", song.gasa);
		values.put("youtubeLink", song.youtubeLink);
		values.put("youtubeType", song.youtubeType.name());

		getDb().replace("Song", null, values);

		if (Values.IS_DEBUG)
			L.p("song 넣음 : " + song);
	}

	/**
	 * A missing storeLink is stored as the text "null", not SQL NULL. The daily and weekly
	 * counters are split into eight columns that parseFandomInfo reads back by the same index
	 * constants.
	 */
	private void replaceFandom(FandomInfoDTO fandomInfoDTO){

		ContentValues values = new ContentValues();

		values.put("artistID", fandomInfoDTO.artistID);
		values.put("debutInfo", fandomInfoDTO.debutInfo);
		values.put("imageLink", fandomInfoDTO.imageLink);

		if (fandomInfoDTO.storeLink != null){
			values.put("storeLink", fandomInfoDTO.storeLink.toJsonString());
		} else {
			values.put("storeLink", "null");
		}

		values.put("name", fandomInfoDTO.name);
		values.put("registrationDate", fandomInfoDTO.registrationDate);
		values.put("teamInfo", fandomInfoDTO.teamInfo);
		values.put("popularityRating", fandomInfoDTO.popularityRating);
		values.put("introduceApp", fandomInfoDTO.introduceApp);
		values.put("isMan", fandomInfoDTO.isMan);
		values.put("isGroup", fandomInfoDTO.isGroup);
		values.put("searchKeyword", fandomInfoDTO.searchKeyword);
		values.put("languageCode", fandomInfoDTO.languageCode);
		values.put("tagPresetID", fandomInfoDTO.tagPresetID);

		//"dailyVisit", "dailyMessage", "dailyShare", "dailyLike"
		values.put("dailyVisit", fandomInfoDTO.daily[FandomInfoDTO.VISIT]);
		values.put("dailyMessage", fandomInfoDTO.daily[FandomInfoDTO.MESSAGE]);
		values.put("dailyShare", fandomInfoDTO.daily[FandomInfoDTO.SHARE]);
		values.put("dailyLike", fandomInfoDTO.daily[FandomInfoDTO.LIKE]);

		values.put("weeklyVisit", fandomInfoDTO.weekly[FandomInfoDTO.VISIT]);
		values.put("weeklyMessage", fandomInfoDTO.weekly[FandomInfoDTO.MESSAGE]);
		values.put("weeklyShare", fandomInfoDTO.weekly[FandomInfoDTO.SHARE]);
		values.put("weeklyLike", fandomInfoDTO.weekly[FandomInfoDTO.LIKE]);


        values.put("url", fandomInfoDTO.url);


		getDb().replace("FandomList", null, values);

		if (Values.IS_DEBUG)
			L.p("fandomInfoDTO 넣음 : " + fandomInfoDTO);
	}

	/**
	 * Same lookup as getLastUpdate(CategoryDTO) for a key passed as text, with the same fixed
	 * fallback date string.
	 */
	public String getLastUpdate(String categoryName){

		String sql = "select lastUpdateDay from Info where category = ?";

		Cursor c = getDb().rawQuery(sql, new String[]{categoryName});

		String ret = "1981-03-25";
		if (c != null) {
			if (c.moveToFirst()) {
				ret = c.getString(0);
			}
			c.close();
		}

		return ret;

	}

	/**
	 * Builds the Info key as categoryID, an underscore, then the type's enum name, for example
	 * categoryID 7 gives "7_" followed by that name.
	 */
	private String categoryToString(CategoryDTO categoryDTO){
		return categoryDTO.categoryID + "_" + categoryDTO.categoryType.name();
	}


	/////////////////////////////////////////////////////////////////
	/////////////////////   알람                ////////////////////
	public ArrayList<Integer> getRegisteredAlarmArtistID(){

		// Lists each artist once when any of their StarTimeAlarm rows has the AM or PM alarm on.
		String sql = "select distinct artistID from StarTimeAlarm where isAlarmAM = 1 or isAlarmPM = 1";

		ArrayList<Integer> arrInt = new ArrayList<>();

		Cursor c = getDb().rawQuery(sql, null);
		if (c != null){

			try{
				if (c.moveToFirst()){
					do{

						arrInt.add(c.getInt(0));

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		return arrInt;

	}

	/**
	 * Copies stored AM and PM flags onto the matching entries of arrOri in place, matched by
	 * tagPresetID. Only the first entry with that id is changed, and entries with no stored row
	 * keep their current flags.
	 */
	public void setStarTimeAlarmSetting(int artistID, ArrayList<StarTimeDTO> arrOri) {

		String sql = "select tagPresetID, isAlarmAM, isAlarmPM from StarTimeAlarm where artistID = ?";

		Cursor c = getDb().rawQuery(sql, new String[]{artistID + ""});

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{

						int tagPresetID = c.getInt(0);
						boolean isAlarmAM = c.getInt(1) > 0;
						boolean isAlarmPM = c.getInt(2) > 0;

						for (StarTimeDTO starTimeDTO : arrOri) {

							if (starTimeDTO.tagPresetID == tagPresetID){

								starTimeDTO.isAlarmAM = isAlarmAM;
								starTimeDTO.isAlarmPM = isAlarmPM;
								break;

							}

						}


					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}


	}

	/**
	 * Insert first, and on any throw update by tagPresetID through updateStarTimeAlarm. The
	 * booleans are stored as SQLite integers, which setStarTimeAlarmSetting reads with > 0.
	 */
	public void replaceStarTimeAlarm(StarTimeDTO dto){

		ContentValues values = new ContentValues();

		try{
			values.put("tagPresetID", dto.tagPresetID);
			values.put("artistID", dto.artistID);
			values.put("isAlarmAM", dto.isAlarmAM);
			values.put("isAlarmPM", dto.isAlarmPM);

			getDb().insertOrThrow("StarTimeAlarm", null, values);

			if (Values.IS_DEBUG)
				L.p("replaceStarTimeAlarm 성공 : " );

		} catch (Throwable t){

			updateStarTimeAlarm(dto);

		}


	}

	/**
	 * Matches on tagPresetID alone, so every artist's row with that preset id gets these flags.
	 */
	private void updateStarTimeAlarm(StarTimeDTO dto){

		ContentValues values = new ContentValues();

		values.put("isAlarmAM", dto.isAlarmAM);
		values.put("isAlarmPM", dto.isAlarmPM);

		getDb().update("StarTimeAlarm", values, "tagPresetID = ?", new String[]{dto.tagPresetID + ""});

		if (Values.IS_DEBUG)
			L.p("updateStarTimeAlarm 성공 : " + dto);

	}

	/**
	 * Returns the new alarmIndex by asking SQLite for last_insert_rowid() right after the insert,
	 * on the same database connection.
	 */
	public int insertScheduleAlarm(ScheduleAlarmDTO dto){

		ContentValues values = new ContentValues();
		values.put("scheduleRevisionIndex", dto.scheduleRevisionIndex);
		values.put("schedulePageIndex", dto.schedulePageIndex);
		values.put("alarmTime", dto.alarmTime);
		values.put("alarmOffsetMin", dto.alarmOffsetMin);

		getDb().insert("ScheduleAlarm", null, values);

		if (Values.IS_DEBUG)
			L.p("insertScheduleAlarm 성공 : " + dto);

		return getInsertRowID("ScheduleAlarm");

	}

	/**
	 * Changes only the offset in minutes. alarmTime and the schedule indexes stay as inserted.
	 */
	public void updateScheduleAlarm(ScheduleAlarmDTO dto){

		ContentValues values = new ContentValues();
		values.put("alarmOffsetMin", dto.alarmOffsetMin);

		getDb().update("ScheduleAlarm", values, "alarmIndex = ?", new String[] {dto.alarmIndex + "" });

		if (Values.IS_DEBUG)
			L.p("insertScheduleAlarm 성공 : " + dto);

	}

	/**
	 * last_insert_rowid() does not depend on the table named. Selecting FROM the table only
	 * returns a row when it has at least one, so an empty table gives 0.
	 */
	public int getInsertRowID(String table){

		String sql = "SELECT last_insert_rowid() FROM " + table + " limit 1";
		Cursor c = getDb().rawQuery(sql, null);

		int ret = 0;

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getInt(0);
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	public void deleteScheduleAlarm(int alarmIndex){

		getDb().delete("ScheduleAlarm", "alarmIndex = ?", new String[] {alarmIndex + ""});

	}


	/**
	 * Alarms for one schedule page and revision, earliest offset first. Only alarmIndex and
	 * alarmOffsetMin are filled.
	 */
	public ArrayList<ScheduleAlarmDTO> getDayScheduleAlarmList(ScheduleDTO scheduleDTO){

		String sql = "SELECT alarmIndex, alarmOffsetMin FROM ScheduleAlarm " +
				"WHERE schedulePageIndex = ? AND scheduleRevisionIndex = ? " +
				"ORDER BY alarmOffsetMin ";

		Cursor c = getDb().rawQuery(sql, new String[] {scheduleDTO.pageIndex + "", scheduleDTO.revisionIndex + ""});

		ArrayList<ScheduleAlarmDTO> ret = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{

						int alarmIndex = c.getInt(0);
						int alarmOffsetMin = c.getInt(1);

						ScheduleAlarmDTO dto = new ScheduleAlarmDTO();
						dto.alarmIndex = alarmIndex;
						dto.alarmOffsetMin = alarmOffsetMin;

						ret.add(dto);

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/** 미래 스케줄에 대한 목록 */
	public ArrayList<ScheduleAlarmDTO> getScheduleAlarmList_afterNow(){

		// Compares alarmTime as text against now in "yyyy-MM-dd HH:mm:ss". This only orders
		// correctly when alarmTime is stored in that same format.
		String sql = "select alarmIndex, schedulePageIndex, alarmTime, alarmOffsetMin from ScheduleAlarm where alarmTime >= ?";

		Cursor c = getDb().rawQuery(sql, new String[] {DateUtil.getToday("yyyy-MM-dd HH:mm:ss")});

		ArrayList<ScheduleAlarmDTO> ret = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{

						int alarmIndex = c.getInt(0);
						int schedulePageIndex = c.getInt(1);
						String startTime = c.getString(2);
						int alarmOffsetMin = c.getInt(3);

						ScheduleAlarmDTO dto = new ScheduleAlarmDTO();
						dto.alarmIndex = alarmIndex;
						dto.schedulePageIndex = schedulePageIndex;
						dto.alarmTime = startTime;
						dto.alarmOffsetMin = alarmOffsetMin;

						ret.add(dto);

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}


	/////////////////////////////////////////////////////////////////
	/////////////////////   잠금화면            ////////////////////
	///////////////////////////////////////////////////////////////

	public void deleteLockScreenImage(LockScreenImgDTO lockScreenImgDTO){

		// The image type's value is bound as text and compared with the category column.
		getDb().delete("LockScreenImage", "filename = ? and category = ?",
				new String[]{lockScreenImgDTO.getFilename(), lockScreenImgDTO.getLsImgType().value + ""});

		if (Values.IS_DEBUG)
			L.p("deleteLockScreenImage 성공 : " + lockScreenImgDTO);

	}

	/** 이미지 리스트를 설정한다. */
	public void getLockScreenImageListForImageStyle(LockScreenImgDTO.LsImgType lsImgType, ArrayList<LockThemeDTO.ImageStyle> arrImg){


		// Appends one ImageStyle per stored image of this type, where flag is true only when the
		// column is 1. When arrImg is null the rows are still read but dropped.
		String sql = "select category, filename, flag from LockScreenImage where category = " + lsImgType.value;

		Cursor c = getDb().rawQuery(sql, null);

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{

						String filename = c.getString(1);
						boolean flag = c.getInt(2) == 1;

						LockThemeDTO.ImageStyle imageStyle = new LockThemeDTO.ImageStyle(filename, flag);


						if (arrImg != null){arrImg.add(imageStyle);}

					}while (c.moveToNext());
				}
			}finally{
				c.close();
			}
		}

	}


	/////////////////////////////////////////////////////////////////
	/////////////////////   글귀 로그            ////////////////////
	///////////////////////////////////////////////////////////////
	/** 가장 큰 index를 가져오도록 한다. */
	public int getLastStarCommentIndex(){

		// Returns the largest starCommentID, or 0 when the cursor is null or reading fails. The
		// LsStarCommentDTO built here is not returned.
		String sql = "SELECT MAX(starCommentID) FROM LsStarComment";

		Cursor c = getDb().rawQuery(sql, null);

		int serverIndex = 0;
		LsStarCommentDTO ret = null;

		if (c != null) {
			try {
				if (c.moveToFirst()) {

					ret = new LsStarCommentDTO();
					serverIndex = c.getInt(0);


				}
			}
			catch (Exception e){
			}
			finally {
				c.close();
			}

		}

		return serverIndex;
	}

	/**
	 * Builds one WHERE clause for the count and for the fetch. A row must cover paramDTO.start
	 * (start <= value <= end), match the language, share at least one dayOfWeek bit (row 6 & param
	 * 4 = 4 passes), share a target bit when target is not 0, and have lastUse below
	 * paramDTO.lastUse.
	 */
	public LsStarCommentDTO getLsStarComment(Context context, LsStarCommentDTO paramDTO, boolean includeMyName){

		StringBuilder commonQuery = new StringBuilder();
		commonQuery.append(" FROM LsStarComment WHERE start <=").append(paramDTO.start)
				.append(" AND languageCode = '").append(LocaleUtil.getLanguageCode().name()).append("'")
				.append(" AND end >= ").append(paramDTO.start)
				.append(" AND dayOfWeek & ").append(paramDTO.dayOfWeek);
		if (paramDTO.target != 0)
			commonQuery.append(" AND target & ").append(paramDTO.target);
		
		if (includeMyName) {
			// With '|' as the escape character, this pattern matches comments that contain the
			// literal text %s.
			commonQuery.append(" AND comment LIKE '%|%s%' ESCAPE '|'");
		}

		commonQuery.append(" AND lastUse < ").append(paramDTO.lastUse);
		
		// The count comes from the cache when this exact filter text was counted before.
		int maxCount = getLsStarCommentMaxCount(commonQuery.toString());
		
		// With no matching rows, no LIMIT is added and the query simply returns nothing, so the
		// result is null.
		String query = "SELECT starCommentID, comment " + commonQuery.toString();
		if (maxCount > 0)
		{
			// OFFSET is zero-based: pick one of the maxCount rows
			int randomId = random.nextInt(maxCount);
			query += " LIMIT 1 OFFSET " + randomId;
		}
		
		Cursor c = getDb().rawQuery(query, null);

		LsStarCommentDTO resultDTO = null;
		if (c != null){

			try{
				if (c.moveToFirst()){

					resultDTO = new LsStarCommentDTO();

					int starCommentID = c.getInt(0);
					String comment = c.getString(1);


					resultDTO.starCommentID = starCommentID;
					resultDTO.comment = comment;

				}
			}finally{
				c.close();
			}
		}

		return resultDTO;

	}
	
	/**
	 * Returns the cached count when present. Otherwise it runs COUNT(*) with the same filter and
	 * caches only positive results, so a filter with no rows is counted again on every call.
	 */
	private int getLsStarCommentMaxCount(String commonQuery)
	{
		Integer netCount = mpLsStarCommentMaxCount.get(commonQuery);
		if (netCount != null)
		{
			return netCount.intValue();
		}
		
		int count = 0;
		String netQuery = "SELECT COUNT(*) " + commonQuery.toString();
		Cursor netCursor = getDb().rawQuery(netQuery, null);
		if (netCursor != null)
		{
			try
			{
				if (netCursor.moveToFirst())
				{
					count = netCursor.getInt(0);
				}
			}
			finally
			{
				netCursor.close();
			}
		}
		
		if (count > 0)
		{
			mpLsStarCommentMaxCount.put(commonQuery, count);
		}
		
		return count;
	}

	/** 글귀 목록을 저장한다. */
	public void setLsStarCommentList(ArrayList<LsStarCommentDTO> arrayList){


		// Inserts the whole list in one transaction. lastUse starts at 0, so every new comment
		// passes any positive lastUse filter.
		getDb().beginTransaction();

		try{
			// One ContentValues is reused. Every key is put again on each pass, so no value
			// carries over from the previous comment.
			ContentValues values = new ContentValues();
			for (LsStarCommentDTO dto : arrayList) {

				values.put("starCommentID", dto.starCommentID);
				values.put("comment", dto.comment);
				values.put("dayOfWeek", dto.dayOfWeek);
				values.put("end", dto.end);
				values.put("start", dto.start);
				values.put("target", dto.target);
				values.put("lastUse", 0);
				values.put("languageCode", dto.languageCode);
				// insert does not throw on a conflict, so a comment whose row already exists is
				// skipped while the rest of the batch still commits.
				getDb().insert("LsStarComment", null, values);

				if (Values.IS_DEBUG)
					L.p("setLsStarCommentList 성공 : " + dto);

			}

			getDb().setTransactionSuccessful();
		}finally{
			getDb().endTransaction();
		}



	}

	/** 글귀의 마지막 사용 시각을 갱신한다. */
	public void updateLsStarCommentUseTime(long starCommentID){

		// Sets lastUse to now in milliseconds, so a later getLsStarComment whose lastUse bound is
		// not above this time leaves the comment out.
		ContentValues values = new ContentValues();
		values.put("lastUse", System.currentTimeMillis());
		getDb().update("LsStarComment", values, "starCommentID = " + starCommentID, null);

		if (Values.IS_DEBUG)
			L.p("updateLsStarCommentUseTime 성공 : " + starCommentID);


	}



	/////////////////////////////////////////////////////////////////
	/////////////////////   BoardMessage            ////////////////////
	///////////////////////////////////////////////////////////////
	/** 게시글을 저장한다. */
	public void insertBoardMessage(MessageDTO dto){

		// Keeps only the first text, image, YouTube link and schedule of the message, since
		// getFirst* supplies one of each.
		ContentValues values = new ContentValues();
		values.put("userIndex", dto.userID);
		values.put("upImgUrl", dto.userImg);
		values.put("name", dto.userName);
		values.put("registTime", dto.registTime);
		values.put("content", dto.getFirstText());
		values.put("imageLink", dto.getFirstImage().imageInfoDTO.url);
		values.put("YoutubeLink", dto.getFirstYoutube().getYoutubeLink());
		values.put("SchedulePageIndex", dto.getFirstSchedule().getPageID());

		values.put("num", dto.messageID);
		values.put("replyCount", dto.replyCount);
		values.put("likeCount", dto.likeCount);
		values.put("hasFrame", dto.getFirstImage().imageInfoDTO.hasFrame ? 1 : 0);

		// A positive starID is stored as its decimal text, and anything else as an empty string.
		values.put("star_SNS_info", (dto.starID > 0) ? (dto.starID + "") : ("") ); // 1이상이면

		// CONFLICT_IGNORE keeps the row already stored when one conflicts and drops the new values
		// without an error.
		getDb().insertWithOnConflict("BoardMessage", null, values, SQLiteDatabase.CONFLICT_IGNORE);

		if (Values.IS_DEBUG)
			L.p("insertBoardMessage 성공 : " + dto);

	}

	/**
	 * Always returns a MessageDTO. When no row matches, it is an empty one, not null.
	 */
	public MessageDTO getBoardMessage(long messageID){

		StringBuilder sql = new StringBuilder();
		sql.append("select userIndex, upImgUrl, name, registTime, content, imageLink, YoutubeLink, SchedulePageIndex, num, replyCount, likeCount, hasFrame, star_SNS_info")
				.append(" from BoardMessage ")
				.append(" where num = ").append(messageID);

		Cursor c = getDb().rawQuery(sql.toString(), null);

		MessageDTO result = new MessageDTO();

		if (c != null) {
			try {
				if (c.moveToFirst()) {
					int userIndex = c.getInt(0);
					String upImgUrl = c.getString(1);
					String name = c.getString(2);
					String registTime = c.getString(3);
					String content = c.getString(4);
					String imageLink = c.getString(5);
					String YoutubeLink = c.getString(6);
					int SchedulePageIndex = c.getInt(7);
					int num = c.getInt(8);
					int replyCount = c.getInt(9);
					int likeCount = c.getInt(10);
					boolean hasFrame = c.getInt(11) == 1;
					String star_SNS_info = c.getString(12);


					result.userID = userIndex;
					result.userImg = upImgUrl;
					result.userName = name;
					result.registTime = registTime;

					// content에 글자
					ContentMentionedText cmt = new ContentMentionedText(content);
					result.addContent(cmt);

					// Only one extra part is rebuilt, by priority: the image if there is a link,
					// else the YouTube link, else a schedule when the page index is positive.
					if (!StringUtil.isEmpty(imageLink)) {
						ContentImage ci = new ContentImage();
						ci.imageInfoDTO.url = imageLink;
						ci.imageInfoDTO.hasFrame = hasFrame;
						result.addContent(ci);
					} else if (!StringUtil.isEmpty(YoutubeLink)) {
						ContentYoutube cy = new ContentYoutube();
						cy.setYoutubeLink(YoutubeLink);
						result.addContent(cy);
					} else if (SchedulePageIndex > 0) {
						ContentSchedule cs = new ContentSchedule();
						cs.setPageID(SchedulePageIndex);

						result.addContent(cs);
					}

					result.messageID = num;
					result.replyCount = replyCount;
					result.likeCount = likeCount;
					// Only a 0 or 1 marker comes back, not the star id that was stored.
					result.starID = StringUtil.isEmpty(star_SNS_info) ? 0 : 1;

				}
			}
			finally {
				c.close();
			}
		}

		return result;
	}

	/**
	 * Returns how many artist rows exist for the id in the current language, or -1 when the cursor
	 * is null.
	 */
	public int getArtistCount(int artistID){

		String sql = "select count(artistID) from Artist where artistID = ? AND languageCode = ?";

		Cursor c = getDb().rawQuery(sql, new String[]{artistID + "", LocaleUtil.getLanguageCode().name()});

		int ret = -1;

		if (c != null) {
			try {
				if (c.moveToFirst()) {
					ret = c.getInt(0);
				}
			}
			finally {
				c.close();
			}

		}

		return ret;

	}


	/**
	 * The list is bound as a parameter while imageID is a number in the SQL text. regDate gets
	 * SQLite's current datetime(), which deleteTagPresetIDListInWeek compares against. If the
	 * insert throws, the row is updated instead.
	 */
	public void insertArtistTagPresetIDList(int imageID, String tagPresetIDList) {
		try{
			StringBuilder sql = new StringBuilder();
			sql.append("insert into ArtistImageCatogrizatoin (imageID, tagPresetIDList, regDate) values (")
					.append(imageID).append(",").append("?,").append("datetime())");

			getDb().execSQL(sql.toString(), new Object[]{tagPresetIDList});

			if (Values.IS_DEBUG)
				L.p("insertArtistTagPresetIDList 성공 : " );

		} catch (Throwable t){
			updateArtistTagPresetIDList(imageID, tagPresetIDList);
		}
	}

	/**
	 * Replaces the list and refreshes regDate, which restarts its seven-day lifetime. A failure is
	 * only logged.
	 */
	private void updateArtistTagPresetIDList(int imageID, String tagPresetIDList){
		try{
			StringBuilder sql = new StringBuilder();
			sql.append("update ArtistImageCatogrizatoin set tagPresetIDList=?").append(", regDate=datetime() where imageID=").append(imageID);

			getDb().execSQL(sql.toString(), new Object[]{tagPresetIDList});

			if (Values.IS_DEBUG)
				L.p("updateArtistTagPresetIDList 성공 : " );

		}catch(Throwable t){
			L.p("updateArtistTagPresetIDList 실패  : " + t);
		}
	}

	/**
	 * Returns the stored list text for the image, or null when there is no row.
	 */
	public String getArtistTagPresetIDList(int imageID){

		String sql = "select tagPresetIDList from ArtistImageCatogrizatoin where imageID = " + imageID;
		Cursor c = getDb().rawQuery(sql, null);

		String ret = null;

		if (c != null){

			try{
				if (c.moveToFirst()){
					ret = c.getString(0);
				}
			}finally{
				c.close();
			}
		}

		return ret;

	}

	/**
	 * Queues a tag list for the image. An existing queued entry has its list replaced through the
	 * update fallback.
	 */
	public void insertTagPresetIDList_RequestPending(int imageID, String tagPresetIDList){

		ContentValues values = new ContentValues();

		try{
			values.put("imageID", imageID);
			values.put("tagPresetIDList", tagPresetIDList);
			getDb().insertOrThrow("ArtistImageCatogrizatoinPending", null, values);

			if (Values.IS_DEBUG)
				L.p("inserttagPresetIDListPending 성공 : " );

		} catch (Throwable t){

			updateTagPresetIDList_RequestPending(imageID, tagPresetIDList);

		}

	}

	/**
	 * Exceptions are swallowed here, so a failed update leaves the old queued list in place.
	 */
	private void updateTagPresetIDList_RequestPending(int imageID, String tagPresetIDList){

		ContentValues values = new ContentValues();

		try{
			values.put("tagPresetIDList", tagPresetIDList);
			getDb().update("ArtistImageCatogrizatoinPending", values, "imageID = " + imageID, null);

			if (Values.IS_DEBUG)
				L.p("updateArtistCategozationPending 성공 : " );

		} catch (Throwable t){

		}

	}

	/**
	 * Removes the queued entry for one image.
	 */
	public void deleteTagPresetIDList_RequestPending(int imageID){
		getDb().delete("ArtistImageCatogrizatoinPending", "imageID = " + imageID, null);
	}

	/**
	 * Returns every queued entry. A read error is logged and the rows read before it are still
	 * returned.
	 */
	public ArrayList<ArtistImageCategorizeDTO> getTagPresetIDList_RequestPending(){

		String sql = "select imageID, tagPresetIDList from ArtistImageCatogrizatoinPending";
		Cursor c = getDb().rawQuery(sql, null);

		ArrayList<ArtistImageCategorizeDTO> arrayList = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{
						ArtistImageCategorizeDTO imageCategorizeDTO = new ArtistImageCategorizeDTO();
						imageCategorizeDTO.imageID = c.getInt(0);
						imageCategorizeDTO.tagPresetIDList = c.getString(1);

						arrayList.add(imageCategorizeDTO);

					}while (c.moveToNext());
				}
			}catch (Throwable t){
				L.p("getTagPresetIDList_RequestPending 에러 : " + t);
			}finally{
				c.close();
			}
		}

		return arrayList;

	}

	/**
	 * Writes the report with the current datetime(). If the insert throws, it updates the reaction
	 * for the same target and report type instead.
	 */
	public void insertReport(long targetID, int eReaction, int eReportType){

		try{
			StringBuilder sql = new StringBuilder();
			sql.append("insert into Report (targetID, eReacion, eReportType, regDate) values (")
					.append(targetID).append(", ").append(eReaction).append(", ").append(eReportType)
					.append(", ").append("datetime())");

			getDb().execSQL(sql.toString());

			if (Values.IS_DEBUG)
				L.p("insertArtistTagPresetIDList 성공 : " );

		} catch (Throwable t){
			updateReport(targetID, eReaction, eReportType);
		}

	}

	/**
	 * Changes the reaction of the matching report and refreshes regDate, which restarts its
	 * one-month lifetime in deleteReportInMonth.
	 */
	private void updateReport(long targetID, int eReaction, int eReportType){

		try{
			StringBuilder sql = new StringBuilder();
			sql.append("update Report set eReacion=").append(eReaction).append(", regDate=datetime() where targetID=").append(targetID)
					.append(" and eReportType=").append(eReportType);

			getDb().execSQL(sql.toString());

			if (Values.IS_DEBUG)
				L.p("updateReport 성공 : " );

		}catch(Throwable t){
			L.p("updateReport 실패  : " + t);
		}
	}

	/**
	 * Errors are logged, not thrown.
	 */
	public void deleteReport(long targetID, int eReportType){

		try{
			StringBuilder sql = new StringBuilder();
			sql.append("DELETE FROM Report WHERE targetID=").append(targetID).append(" AND eReportType=").append(eReportType);

			getDb().execSQL(sql.toString());

			if (Values.IS_DEBUG)
				L.p("deleteReport 성공 : " );

		}catch(Throwable t){
			L.p("deleteReport 실패  : " + t);
		}

	}

	/**
	 * True when the stored reaction is not 0. A missing report reads as 0, so it counts as not
	 * reported.
	 */
	public boolean isReported(int targetID, int eReportType){

		int eReaction = getReportedRequest_eReaction(targetID, eReportType);

		return eReaction != 0;

	}

	/**
	 * Returns the stored eReacion value, or 0 when there is no row or the read fails.
	 */
	public int getReportedRequest_eReaction(int targetID, int eReportType){

		String sql = "select eReacion from Report where targetID = " + targetID + " and eReportType = " + eReportType;
		Cursor c = getDb().rawQuery(sql, null);

		int eReaction = 0;
		if (c != null){

			try{
				if (c.moveToFirst()){
					eReaction = c.getInt(0);
				}
			}catch (Throwable t){
				L.p("getReport_RequestPending 에러 : " + t);
			}finally{
				c.close();
			}
		}

		return eReaction;

	}

	/**
	 * Returns false when the insert throws, for example when the ad code is already stored, and
	 * true when a new row was written.
	 */
	public boolean insertRejectTimelineAd(int adCode){
		ContentValues values = new ContentValues();

		try{
			values.put("adCode", adCode);
			getDb().insertOrThrow("TimelineAdReject", null, values);

			return true;

		} catch (Throwable t){
			return false;
		}
	}

	public void deleteReportInMonth(int eReportType){

		// datetime('now', '-1 month') uses the same UTC clock as the datetime() that insertReport
		// writes, so reports of this type older than one month are removed.
		getDb().execSQL("delete from Report where regDate < datetime('now', '-1 month') and eReportType = " + eReportType);
		
	}

	public void deleteTagPresetIDListInWeek(){

		// Removes tag lists whose regDate is more than seven days old on the same datetime()
		// clock.
		getDb().execSQL("delete from ArtistImageCatogrizatoin where regDate < datetime('now', '-7 days')");

	}


	public ArrayList<FandomInfoDTO> getFandomList_Sorted(){
		// Gender value 2 turns off the isMan filter, and ordering by popularityRating is
		// descending.
		return getFandomList(2, FandomListHelper.OrderBy.popularityRating);
	}

	/**
	 * LoginedEmail(SQL)
	 */


	public ArrayList<String> getLoginedEmailList() {
		// emailID holds the save time in seconds, so descending order lists the most recently used
		// email first.
		String sql = "SELECT email FROM LoginedEmail ORDER BY emailID DESC";
		
		Cursor c = getDb().rawQuery(sql, null);

		ArrayList<String> ret = new ArrayList<>();

		if (c != null){

			try{
				if (c.moveToFirst()){
					do{
						String email = c.getString(0);
						ret.add(email);
					}while (c.moveToNext());
				}
			} catch (Exception e){
			}finally{
				c.close();
			}
		}

		return ret;
	}
	
	/**
	 * Removes the email from the saved list.
	 */
	public void deleteLoginedEmail(String email){
		getDb().delete("LoginedEmail", "email = ?", new String[]{email});
	}
	
	/**
	 * The save time in seconds becomes emailID. When the insert throws, the existing row for the
	 * email gets the new emailID, which moves it to the top of getLoginedEmailList.
	 */
	public void insertLastLoginedEmail(String email){

		ContentValues values = new ContentValues();

		try{
			values.put("emailID", System.currentTimeMillis()/1000L);
			values.put("email", email);
			getDb().insertOrThrow("LoginedEmail", null, values);

			if (Values.IS_DEBUG)
				L.p("insertLastLoginedEmail 성공 : " );

		} catch (Throwable t){

			getDb().update("LoginedEmail", values, "email = ?", new String[]{email});

		}

	}

	/**
	 * Upserts one key/value pair: insert first, then update by key if the insert throws. A failed
	 * update is ignored.
	 */
	public void replaceValue(String k, String v){
		ContentValues params = new ContentValues();
		try{
			params.put("k", k);
			params.put("v", v);

			getDb().insertOrThrow("SharedValues", null, params);

		} catch (Throwable t){
			try{
				getDb().update("SharedValues", params, "k = ?", new String[]{k});
			} catch (Throwable t2){

			}
		}
	}

	/**
	 * True when SharedValues holds a row for the key, whatever its value.
	 */
	public boolean isExistKey(String k){
		final String query = "SELECT v FROM SharedValues WHERE k = ?";
		Cursor cursor = getDb().rawQuery(query, new String[]{k});
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}



	/*---------------------------------------------------

					잠금화면 SQL구문

	 ---------------------------------------------------*/
	public int countLockTheme(){
		// Returns the number of themes, or -1 when the cursor is null or has no row.
		final String query = "SELECT count(*) FROM LockTheme";
		Cursor cursor = getDb().rawQuery(query, null);
		int count = -1;
		if(cursor != null && cursor.moveToFirst()){
			count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}

	/**
	 * Deletes by lockID. A failure is logged and not passed on.
	 */
	public void removeLockTheme(LockThemeDTO data){
		try{
			getDb().delete("LockTheme", "lockID = ?", new String[]{ String.valueOf(data.lockID) });
		} catch(Throwable t){
			L.p("remove 실패");
		}
	}

	/**
	 * LockThemeHelper builds the column values. Returns the new row id cast to int, or -1 when the
	 * insert threw and the theme with the same lockID was updated instead.
	 */
	public int insertLockTheme(LockThemeDTO data, boolean commit){
		ContentValues values = LockThemeHelper.getInstance().createLockThemeContentValues(data, commit);
		int result = -1;

		try{
			result = (int)getDb().insertOrThrow("LockTheme", null, values);
		} catch(Throwable t){

			getDb().update("LockTheme", values, "lockID = ?", new String[]{ String.valueOf(data.lockID) });

		}

		return result;

	}

	/**
	 * Inserts with commit set to false.
	 */
	public void insertLockTheme(LockThemeDTO data){
		insertLockTheme(data, false);
	}

	/**
	 * Update first. Zero changed rows throws so that the catch inserts the theme instead. The
	 * insertOrThrow there is not caught, so a failed insert reaches the caller.
	 */
	public void updateLockTheme(LockThemeDTO data, boolean commit){

		ContentValues values = LockThemeHelper.getInstance().createLockThemeContentValues(data, commit);

		try{
			if (getDb().update("LockTheme", values, "lockID = ?", new String[]{ String.valueOf(data.lockID) }) == 0)
				throw new android.database.SQLException("no LockTheme row for lockID " + data.lockID);

		} catch(Throwable t){
			L.p("update에 실패해 insert : ");
			getDb().insertOrThrow("LockTheme", null, values);

		}

	}

	/**
	 * Updates with commit set to true.
	 */
	public void updateLockTheme(LockThemeDTO data){
		updateLockTheme(data, true);
	}

	/**
	 * Returns null when no theme has the lockID.
	 */
	public LockThemeDTO getLockTheme(int lockID){
		final String query = "SELECT * FROM LockTheme WHERE lockID = ?";
		Cursor cursor = getDb().rawQuery(query, new String[]{ String.valueOf(lockID) });
		LockThemeDTO data = null;
		if(cursor != null && cursor.moveToFirst()){
			data = LockThemeHelper.getInstance().createLockThemeDTOByCursor(cursor, true);
			cursor.close();
		}
		return data;
	}

	/**
	 * pageIndex counts from 1. For example, page 3 with count 10 gives offset 20 and returns rows
	 * 21 to 30 by dbIndex. An empty page returns null, not an empty list.
	 */
	public ArrayList<LockThemeDTO> getLockThemes(int pageIndex, int count){
		final String query = "SELECT * FROM LockTheme ORDER BY dbIndex ASC LIMIT ?, ?";
		String startPointStr = String.valueOf((pageIndex - 1) * count);
		String displayCountStr = String.valueOf(count);
		Cursor cursor = getDb().rawQuery(query, new String[]{ startPointStr, displayCountStr });
		ArrayList<LockThemeDTO> array = null;
		if(cursor != null && cursor.moveToFirst()){
			array = new ArrayList<LockThemeDTO>();
			while(!cursor.isAfterLast()){
				array.add(LockThemeHelper.getInstance().createLockThemeDTOByCursor(cursor, true));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return array;
	}

	/**
	 * Every theme in dbIndex order, or null when the table is empty.
	 */
	public ArrayList<LockThemeDTO> getAllLockThemes(){
		final String query = "SELECT * FROM LockTheme ORDER BY dbIndex ASC";
		Cursor cursor = getDb().rawQuery(query, null);
		ArrayList<LockThemeDTO> array = null;
		if(cursor != null && cursor.moveToFirst()){
			array = new ArrayList<>();
			while(!cursor.isAfterLast()){
				array.add(LockThemeHelper.getInstance().createLockThemeDTOByCursor(cursor, true));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return array;
	}


	/**
	 * startTime and endTime must be "HH:mm" text. They are stored as minutes after midnight, for
	 * example "07:30" gives 7 * 60 + 30 = 450. A bad format or a failed insert is caught and
	 * returns false.
	 */
	public boolean insertLockMessage(LockMessageDTO lockMessageDto){
		ContentValues values =  new ContentValues();
		boolean rn = false;

		try{
			values.put("message", lockMessageDto.message);
			values.put("day", lockMessageDto.day.toString());
			values.put("weather", lockMessageDto.weather.toString());

			int hour = Integer.valueOf(lockMessageDto.startTime.substring(0,2));
			int min = Integer.valueOf(lockMessageDto.startTime.substring(3,5));
			values.put("startTime", hour * 60 + min);

			hour = Integer.valueOf(lockMessageDto.endTime.substring(0,2));
			min = Integer.valueOf(lockMessageDto.endTime.substring(3,5));
			values.put("endTime", hour * 60 + min);

			if(getDb().insertOrThrow("LockThemeMessage", null, values) > 0)
				rn = true;
			else
				rn = false;

		}catch (Throwable e){
			e.printStackTrace();
		}

		return rn;
	}

	/**
	 * Returns true unless execSQL throws, even when no message had that id.
	 */
	public boolean deletelockMessage(int messageID){
		boolean rn = true;
		try{
			final String query = "DELETE FROM LockThemeMessage WHERE messageID=?";

			getDb().execSQL(query, new String[]{String.valueOf(messageID)});
		}catch (Throwable t){
			rn = false;
		}

		return rn;
	}

	/**
	 * Converts the times to minutes as insertLockMessage does. It returns true unless an exception
	 * happens, even when no row matched the messageID.
	 */
	public boolean updateLockMessage(LockMessageDTO lockMessageDTO){
		boolean rn = true;
		try {
			ContentValues values = new ContentValues();

			values.put("message", lockMessageDTO.message);
			values.put("day", lockMessageDTO.day.toString());
			values.put("weather", lockMessageDTO.weather.toString());

			int hour = Integer.valueOf(lockMessageDTO.startTime.substring(0, 2));
			int min = Integer.valueOf(lockMessageDTO.startTime.substring(3, 5));
			values.put("startTime", hour * 60 + min);

			hour = Integer.valueOf(lockMessageDTO.endTime.substring(0, 2));
			min = Integer.valueOf(lockMessageDTO.endTime.substring(3, 5));
			values.put("endTime", hour * 60 + min);

			getDb().update("LockThemeMessage", values, "messageID = ?",
					new String[]{String.valueOf(lockMessageDTO.messageID)});
		}catch (Throwable t){
			rn = false;
		}

		return rn;
	}

	/**
	 * Pages like getLockThemes, with pageIndex from 1, but with no ORDER BY, so the order is
	 * SQLite's row order. An empty page returns null.
	 */
	public ArrayList<LockMessageDTO> getLockMessages(int pageIndex, int count){
		final String query = "SELECT * FROM LockThemeMessage LIMIT ?, ?";
		String startPointStr = String.valueOf((pageIndex - 1) * count);
		String displayCountStr = String.valueOf(count);
		Cursor cursor = getDb().rawQuery(query, new String[]{startPointStr, displayCountStr});
		ArrayList<LockMessageDTO> array = null;
		if(cursor != null && cursor.moveToFirst()){
			array = new ArrayList<>();
			while(!cursor.isAfterLast()){
				array.add(LockThemeHelper.getInstance().createLockMessageDTOByCursor(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return array;
	}

	/**
	 * Picks messages whose day text contains the given day or a 0, and whose minute range covers
	 * startTime. For example, "09:15" becomes 555, giving startTime <= 555 AND endTime >= 555.
	 * Returns null when nothing matches.
	 */
	public ArrayList<LockMessageDTO> getLockMessagesOption(Integer day, String startTime){
		String query = "SELECT * FROM LockThemeMessage WHERE ";

		query += "( day LIKE '%" + day + "%' OR day LIKE '%0%' ) AND ";

		int hour = Integer.valueOf(startTime.substring(0,2));
		int min = Integer.valueOf(startTime.substring(3,5));

		query += "startTime <= " + String.valueOf(hour * 60 + min);
		query += " AND endTime >= " + String.valueOf(hour * 60 + min);

		Cursor cursor = getDb().rawQuery(query, new String[0]);
		ArrayList<LockMessageDTO> array = null;
		if(cursor != null && cursor.moveToFirst()){
			array = new ArrayList<>();
			while(!cursor.isAfterLast()){
				array.add(LockThemeHelper.getInstance().createLockMessageDTOByCursor(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return array;
	}
}

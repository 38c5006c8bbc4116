/*
 * Defines the local schema as a chain of numbered steps: createNewDB builds the first tables and
 * each upgradeToN brings the schema to version N. onCreate runs the whole chain on an empty
 * database, while onUpgrade enters the chain at the step after oldVersion and falls through to the
 * end, so both paths end at the version-29 schema that DBHandlerBase requests. A new schema change
 * needs a new upgradeToN, a call at the end of onCreate and a matching case at the end of
 * onUpgrade.
 */
package io.bluemoon.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class DBHelper_EachFandom extends DBHelperBase {
    public DBHelper_EachFandom(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs every step in order, so a new install gets the same tables as an upgraded one,
     * including tables that are created and later dropped, such as SupportNotification, made in
     * step 21 and removed in step 23. There is no upgradeTo5, matching onUpgrade, where versions 4
     * and 5 share one step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createNewDB(db);
        upgradeTo2(db);
        upgradeTo3(db);
        upgradeTo4(db);
        upgradeTo6(db);
        upgradeTo7(db);
        upgradeTo8(db);
        upgradeTo9(db);
        upgradeTo10(db);
        upgradeTo11(db);
        upgradeTo12(db);
        upgradeTo13(db);
        upgradeTo14(db);
        upgradeTo15(db);
        upgradeTo16(db);
        upgradeTo17(db);
        upgradeTo18(db);
        upgradeTo19(db);
        upgradeTo20(db);
        upgradeTo21(db);
        upgradeTo22(db);
        upgradeTo23(db);
        upgradeTo24(db);
        upgradeTo25(db);
        upgradeTo26(db);
        upgradeTo27(db);
        upgradeTo28(db);
        upgradeTo29(db);
    }

    /**
     * newVersion is not read; the target is fixed by the last case. Example: oldVersion 26 enters
     * at case 26 and runs upgradeTo27, upgradeTo28 and upgradeTo29, then breaks. An oldVersion
     * with no case, such as 29 or higher, runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through so every later upgrade step is applied in order
        switch (oldVersion) {
            case 1: {
                upgradeTo2(db);
            }
            case 2: {
                upgradeTo3(db);
            }
            case 3: {
                upgradeTo4(db);
            }
            // Versions 4 and 5 both go through upgradeTo6, so either starting point reaches
            // version 6.
            case 4:
            case 5: {
                upgradeTo6(db);
            }
            case 6: {
                upgradeTo7(db);
            }
            case 7: {
                upgradeTo8(db);
            }
            case 8: {
                upgradeTo9(db);
            }
            case 9: {
                upgradeTo10(db);
            }
            case 10: {
                upgradeTo11(db);
            }
            case 11: {
                upgradeTo12(db);
            }
            case 12: {
                upgradeTo13(db);
            }
            case 13: {
                upgradeTo14(db);
            }
            case 14: {
                upgradeTo15(db);
            }
            case 15: {
                upgradeTo16(db);
            }
            case 16: {
                upgradeTo17(db);
            }
            case 17: {
                upgradeTo18(db);
            }
            case 18: {
                upgradeTo19(db);
            }
            case 19: {
                upgradeTo20(db);
            }
            case 20: {
                upgradeTo21(db);
            }
            case 21: {
                upgradeTo22(db);
            }
            case 22: {
                upgradeTo23(db);
            }
            case 23: {
                upgradeTo24(db);
            }
            case 24: {
                upgradeTo25(db);
            }
            case 25: {
                upgradeTo26(db);
            }
            case 26: {
                upgradeTo27(db);
            }
            case 27: {
                upgradeTo28(db);
            }
            // Only this last case breaks. A step for version 30 needs a case 29 after it, and this
            // break must move down, or version-28 databases would stop before the new step.
            case 28: {
                upgradeTo29(db);
                break;
            }
        }
    }

    /**
     * Version-1 tables, all with the IDOL_ prefix. upgradeTo11 alters IDOL_Artist and upgradeTo13
     * renames these tables, so both expect them to exist under these names.
     */
    private void createNewDB(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE `IDOL_Album` (`artistID` int,`albumID` int primary key,`albumType` text,`imageLink` text,`albumName` text,`albumArtist` text,`albumReleaseDate` text,`albumTitleSong` text);");
        db.execSQL("CREATE TABLE IDOL_Artist (twitterLink TEXT, nameForSearch TEXT, artistID int, artistPersonalID int PRIMARY KEY, artistInfoURL text, name text, imageLink text, activityInfo text, groupName text, birthDay text, bodyInfo text, debutInfo text);");
        db.execSQL("CREATE TABLE IDOL_FavorityYoutube (published TEXT, playTime TEXT, titleName TEXT, youtubeLink text PRIMARY KEY);");
        db.execSQL("CREATE TABLE IDOL_Info (category text primary key, lastUpdateDay text);");
        db.execSQL("CREATE TABLE IDOL_Schedule (artistID int, scheduleDay date primary key, content TEXT);");
        db.execSQL("CREATE TABLE IDOL_Song (youtubeType TEXT, albumID int, songID int primary key, songName text, singerName text, gasa text, youtubeLink text);");
    }

    /**
     * Makes no schema change, so version 1 reaches 2 with its tables untouched.
     */
    private void upgradeTo2(SQLiteDatabase db) {
    }

    /**
     * createNewDB never makes IDOL_UserInfo, so on a fresh install this drop finds nothing.
     */
    private void upgradeTo3(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS IDOL_UserInfo;");
    }

    /**
     * Dropping first lets this run whether or not IDOL_DenyUser exists; any stored rows are
     * discarded.
     */
    private void upgradeTo4(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS IDOL_DenyUser;");
        db.execSQL("CREATE TABLE IDOL_DenyUser (userIndex int, name TEXT, regDate date);");
    }

    /**
     * The alarm table is recreated empty; upgradeTo13 renames it and upgradeTo18 replaces it
     * again.
     */
    private void upgradeTo6(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS IDOL_ScheduleAlarm;");
        db.execSQL("CREATE TABLE IDOL_ScheduleAlarm (alarmIndex INTEGER PRIMARY KEY, schedulePageIndex int, scheduleRevisionIndex int, time int);");
    }

    private void upgradeTo7(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS LockScreenImage;");
        db.execSQL("CREATE TABLE LockScreenImage (category int, filename text, flag int);");
    }

    /**
     * Both tables are rebuilt empty; the two PushedAlarm indexes cover isRead and the pair
     * targetIndex, category.
     */
    private void upgradeTo8(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS BoardMessage;");
        db.execSQL("DROP TABLE IF EXISTS PushedAlarm;");
        db.execSQL("CREATE TABLE BoardMessage (num int PRIMARY KEY, userIndex int, upImgUrl text, name text, registTime text, content text, imageLink text, YoutubeLink text, SchedulePageIndex int, parentNum int, replyCount int, likeCount int, hasFrame int, star_SNS_info text);");
        db.execSQL("CREATE TABLE PushedAlarm (targetIndex int, userImgUrl text, userName text, message text, registerTime text, category text, isRead int);");
        db.execSQL("CREATE INDEX IF NOT EXISTS flag on PushedAlarm (isRead);");
        db.execSQL("CREATE INDEX IF NOT EXISTS tc on PushedAlarm (targetIndex, category);");

    }

    /**
     * A plain CREATE without a prior drop, so it expects BoardMessageAlarmDeny not to exist yet.
     */
    private void upgradeTo9(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE BoardMessageAlarmDeny (messageIndex int PRIMARY KEY, flag int);");
    }

    private void upgradeTo10(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IDOL_Note (noteID INT PRIMARY KEY, artistID TEXT, senderDBID INT, receiverDBID INT, senderName TEXT, receiverName TEXT, senderImgUrl TEXT, receiverImgUrl TEXT, content TEXT, sendTime TEXT, status INT);");
        db.execSQL("CREATE TABLE IDOL_NoteDeny (partnerID int PRIMARY KEY, flag int);");
    }

    /**
     * tagPresetID is added to IDOL_Artist under its old name, so this step must run before
     * upgradeTo13 renames the table to Artist.
     */
    private void upgradeTo11(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IDOL_ArtistImageCatogrizatoin (imageID INT PRIMARY KEY, tagPresetIDList TEXT, regDate datetime);");
        db.execSQL("CREATE TABLE IDOL_ArtistImageCatogrizatoinPending (imageID INT PRIMARY KEY, tagPresetIDList TEXT);");
        db.execSQL("CREATE TABLE IDOL_Report (targetID INT PRIMARY KEY, eReacion INT, eReportType INT, regDate datetime);");
        db.execSQL("ALTER TABLE  IDOL_Artist ADD  tagPresetID INT;");
    }

    private void upgradeTo12(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS IDOL_FandomList;");
        db.execSQL("CREATE TABLE IDOL_FandomList (introduceApp TEXT, storeLink TEXT, artistID int PRIMARY KEY, teamName text, imageLink text, debutInfo text, teamInfo text, isMan int, isGroup int, registrationDate TEXT, popularityRating int);");
        db.execSQL("DROP TABLE IF EXISTS IDOL_RecommendApp;");
        db.execSQL("CREATE TABLE IDOL_RecommendApp (introduceApp TEXT, artistID int, countryCode TEXT, rank int, imageLink TEXT, appName TEXT, madeBy TEXT, regDate TEXT, price int, storeLink text);");
    }

    /**
     * Renames the IDOL_ tables to unprefixed names. Order matters: Artist is renamed before
     * languageCode is added to it.
     */
    private void upgradeTo13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE IDOL_DenyUser RENAME TO DenyUser;");
        db.execSQL("ALTER TABLE IDOL_Album RENAME TO Album;");
        db.execSQL("ALTER TABLE IDOL_Artist RENAME TO Artist;");
        db.execSQL("ALTER TABLE Artist ADD languageCode TEXT;");
        db.execSQL("ALTER TABLE IDOL_FavorityYoutube RENAME TO FavorityYoutube;");
        db.execSQL("ALTER TABLE IDOL_Info RENAME TO Info;");
        db.execSQL("ALTER TABLE IDOL_Schedule RENAME TO Schedule;");
        db.execSQL("ALTER TABLE IDOL_Song RENAME TO Song;");
        db.execSQL("ALTER TABLE IDOL_ScheduleAlarm RENAME TO ScheduleAlarm;");
        db.execSQL("ALTER TABLE PushedAlarm ADD artistID INT;");
        db.execSQL("ALTER TABLE PushedAlarm ADD artistName TEXT;");
        // IDOL_Note is dropped rather than renamed, so stored notes are lost; Note stores artistID
        // as INT where IDOL_Note had TEXT.
        db.execSQL("DROP TABLE IF EXISTS IDOL_Note;");
        db.execSQL("CREATE TABLE Note (noteID INT PRIMARY KEY, artistID INT, senderDBID INT, receiverDBID INT, senderName TEXT, receiverName TEXT, senderImgUrl TEXT, receiverImgUrl TEXT, content TEXT, sendTime TEXT, status INT);");
        db.execSQL("ALTER TABLE IDOL_NoteDeny RENAME TO NoteDeny;");
        db.execSQL("ALTER TABLE IDOL_ArtistImageCatogrizatoin RENAME TO ArtistImageCatogrizatoin;");
        db.execSQL("ALTER TABLE IDOL_ArtistImageCatogrizatoinPending RENAME TO ArtistImageCatogrizatoinPending;");
        db.execSQL("ALTER TABLE IDOL_Report RENAME TO Report;");
        // IDOL_FandomList is also replaced: FandomList uses name instead of teamName and adds
        // daily and weekly counters, searchKeyword and languageCode.
        db.execSQL("DROP TABLE IF EXISTS IDOL_FandomList;");
        db.execSQL("CREATE TABLE FandomList (introduceApp TEXT, storeLink TEXT, artistID int PRIMARY KEY, name text, imageLink text, debutInfo text, teamInfo text, isMan int, isGroup int, registrationDate TEXT, popularityRating int, dailyVisit int, dailyMessage int, dailyShare int, dailyLike int, weeklyVisit int, weeklyMessage int, weeklyShare int, weeklyLike int, searchKeyword TEXT, languageCode TEXT);");
        db.execSQL("ALTER TABLE IDOL_RecommendApp RENAME TO RecommendApp;");
        db.execSQL("CREATE TABLE VoiceCollection (voiceCollectionID INT PRIMARY KEY, artistID INT, content TEXT, audioLink TEXT, imageLink TEXT, artistName TEXT, userName TEXT );");
        db.execSQL("CREATE TABLE ArtistVoiceCatogrizatoinPending (voiceID INT PRIMARY KEY, tagPresetIDList TEXT);");
        db.execSQL("CREATE TABLE Addicted (artistID int PRIMARY KEY, artistName TEXT, userName TEXT, imgUrl TEXT, isMan INT, registerTime DATETIME, state INT);");
    }

    /**
     * Steps 14 to 16 each add one column to tables that carry their unprefixed names only from
     * upgradeTo13 on.
     */
    private void upgradeTo14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE VoiceCollection ADD  tagPresetID INT;");
    }

    private void upgradeTo15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE FandomList ADD  tagPresetID INT;");
    }

    private void upgradeTo16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Artist ADD starTimeText TEXT;");
    }

    private void upgradeTo17(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE StarTimeAlarm (tagPresetID INT PRIMARY KEY, artistID INT, isAlarmAM INT, isAlarmPM INT );");
    }

    private void upgradeTo18(SQLiteDatabase db) {
        // ScheduleAlarm is rebuilt, losing existing alarms; alarmTime TEXT and alarmOffsetMin take
        // the place of the integer time column.
        db.execSQL("DROP TABLE IF EXISTS ScheduleAlarm;");
        db.execSQL("CREATE TABLE ScheduleAlarm (alarmIndex INTEGER PRIMARY KEY, schedulePageIndex int, scheduleRevisionIndex int, alarmTime TEXT, alarmOffsetMin int);");
    }

    private void upgradeTo19(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS LsStarComment;");
        // UNIQUE(starCommentID) rejects a second row with the same id; the index covers start,
        // languageCode, end, dayOfWeek, target and lastUse in that order.
        db.execSQL("CREATE TABLE LsStarComment (starCommentID NUM, start INT, end int, dayOfWeek int, target int, comment text, lastUse int, languageCode text, UNIQUE(starCommentID));");
        db.execSQL("CREATE INDEX IF NOT EXISTS sledtl on LsStarComment (start, languageCode, end, dayOfWeek, target, lastUse);");
    }

    private void upgradeTo20(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TimelineAdReject (adCode INT PRIMARY KEY, regDate TEXT);");
    }

    private void upgradeTo21(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE SupportNotification (notificationID int PRIMARY KEY, displayCount int);");
    }

    private void upgradeTo22(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TalkWriteLog (logID INTEGER PRIMARY KEY, regDate date);");
        db.execSQL("CREATE TABLE TalkNoticeLog (logID INTEGER PRIMARY KEY, talkID long, regTime datetime);");
    }

    /**
     * Removes the table made by upgradeTo21, so from version 23 on it is absent on both fresh and
     * upgraded databases.
     */
    private void upgradeTo23(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS SupportNotification;");
    }

    /**
     * UNIQUE(email) makes an insert of an existing email fail, and emailID, as an INTEGER PRIMARY
     * KEY, aliases the rowid.
     */
    private void upgradeTo24(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE LoginedEmail (emailID INTEGER PRIMARY KEY, email TEXT, UNIQUE(email));");
    }

    /**
     * k is the primary key, so each key holds at most one row.
     */
    private void upgradeTo25(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE SharedValues (k String PRIMARY KEY, v String);");
    }

    private void upgradeTo26(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE LockTheme (lockID INTEGER PRIMARY KEY, dbIndex INTEGER, userID INTEGER, title TEXT, createDate datetime, updateDate datetime, bgImages TEXT, buttonImages TEXT, starProfile TEXT, clockStyle TEXT, balloonStyle TEXT, download int);");
    }

    /**
     * Makes no schema change; version-26 databases reach 27 as they are.
     */
    private void upgradeTo27(SQLiteDatabase db) {
    }

    private void upgradeTo28(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE FandomList ADD url TEXT;");
        db.execSQL("CREATE TABLE LockThemeMessage ( messageID INTEGER PRIMARY KEY, message TEXT, day TEXT, weather TEXT, startTime INTEGER, endTime INTEGER );");
    }

    /**
     * PushedAlarm gains contentID. FavoriteFandom has no primary key or UNIQUE constraint, so
     * duplicate rows are not blocked by the table.
     */
    private void upgradeTo29(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE PushedAlarm ADD contentID INTEGER;");
        db.execSQL("CREATE TABLE FavoriteFandom (favoriteFandomIdInServer INTEGER, sortIndex INTEGER, artistID int, name TEXT, isMan int, isDeleted int);");
    }
}

/*
 * Checks how DBHandler opens fandom.db through its singleton in three cases: a fresh install, an
 * upgrade from a hand-built version 1 file, and an update of a lock theme that has no row yet.
 * open() is the common entry point; it calls init with the application context and requires
 * checkDB to return true. Both schema paths end by inserting a FavoriteFandom row with raw SQL and
 * reading it back through DBHandler. This proves the table exists with these columns whether it
 * was created or upgraded.
 */
package io.bluemoon.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.bluemoon.db.dto.LockThemeDTO;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local database: DBHandler opens fandom.db at version 29, new or upgraded, with the tables it reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBHandlerTest {

    @Test
    public void newInstallIsCreatedAtVersion29() {
        DBHandler db = open();
        assertEquals(29, db.getDb().getVersion());
        assertFavoriteFandomIsRead(db);
    }

    /**
     * The file is written before DBHandler touches it, so init finds an existing version 1
     * database and must upgrade it rather than create a new one.
     */
    @Test
    public void version1IsUpgradedKeepingItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("fandom.db");
        // The databases directory may not exist yet in a fresh application, and
        // openOrCreateDatabase needs it to be there.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 1 schema, as DBHelper_EachFandom.createNewDB makes it.
        old.execSQL("CREATE TABLE `IDOL_Album` (`artistID` int,`albumID` int primary key,`albumType` text,`imageLink` text,`albumName` text,`albumArtist` text,`albumReleaseDate` text,`albumTitleSong` text);");
        old.execSQL("CREATE TABLE IDOL_Artist (twitterLink TEXT, nameForSearch TEXT, artistID int, artistPersonalID int PRIMARY KEY, artistInfoURL text, name text, imageLink text, activityInfo text, groupName text, birthDay text, bodyInfo text, debutInfo text);");
        old.execSQL("CREATE TABLE IDOL_FavorityYoutube (published TEXT, playTime TEXT, titleName TEXT, youtubeLink text PRIMARY KEY);");
        old.execSQL("CREATE TABLE IDOL_Info (category text primary key, lastUpdateDay text);");
        old.execSQL("CREATE TABLE IDOL_Schedule (artistID int, scheduleDay date primary key, content TEXT);");
        old.execSQL("CREATE TABLE IDOL_Song (youtubeType TEXT, albumID int, songID int primary key, songName text, singerName text, gasa text, youtubeLink text);");
        // This single IDOL_Info row has a known date. Reading it back through getLastUpdate shows
        // that upgrading keeps existing rows.
        old.execSQL("INSERT INTO IDOL_Info VALUES (?, ?)", new Object[]{"artist_1", "2015-01-02"});
        // Version 1 sends DBHandler down the upgrade path. Closing the file releases it before
        // DBHandler opens the same path.
        old.setVersion(1);
        old.close();

        DBHandler db = open();
        assertEquals(29, db.getDb().getVersion());
        assertEquals("2015-01-02", db.getLastUpdate("artist_1"));
        assertFavoriteFandomIsRead(db);
    }

    @Test
    public void lockThemeWithoutARowIsSavedByTheUpdate() {
        DBHandler db = open();
        LockThemeDTO theme = new LockThemeDTO();
        theme.lockID = 7;
        theme.title = "Night";
        // No row with lockID 7 exists at this point, so the title read back is only present if the
        // update inserted the row.
        db.updateLockTheme(theme);
        assertEquals("Night", db.getLockTheme(7).title);
    }

    private static DBHandler open() {
        DBHandler db = DBHandler.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        assertTrue(db.checkDB());
        return db;
    }

    private static void assertFavoriteFandomIsRead(DBHandler db) {
        // Raw SQL keeps this check independent of DBHandler's own insert code. The lookups below
        // find the row by artistID 42 and name "Team".
        db.getDb().execSQL("INSERT INTO FavoriteFandom (favoriteFandomIdInServer, sortIndex, artistID, name, isMan, isDeleted)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{5, 1, 42, "Team", 1, 0});
        assertTrue(db.isFavoritedFandom(42));
        assertEquals("Team", db.getFavoriteFandomList().get(0).name);
    }
}

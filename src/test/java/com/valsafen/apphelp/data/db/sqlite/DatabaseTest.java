/*
 * Tests the sqlite helper layer against a Partner table. Database.init registers the table, save
 * writes a Partner keyed on "id" inside a DbTransaction, and reads go through DbTask,
 * TransactionExecutor, ResultMapper and CursorHandler as the callers use them. The tests check
 * that a second save under one key replaces the row, that a date survives the round trip, that
 * tableExists finds a table whatever the case of the name, and that a lookup finding no row
 * throws.
 */
package com.valsafen.apphelp.data.db.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.gardedor.define.bean.Partner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest {

    // 2020-05-06 07:08:09, whole seconds as the column's format keeps them
    private final Date date = new Date(120, 4, 6, 7, 8, 9);

    @Before
    public void setUp() {
        // Runs before each test with database version 7 and Partner as the only registered table.
        Database.init(RuntimeEnvironment.getApplication(), "test.db", 7, Arrays.<Class>asList(Partner.class));
    }

    private void save(final Partner partner) {
        new DbTransaction<Void>() {
            @Override
            protected Void execute(Database database) throws Exception {
                // Naming "id" as the key column makes a save with an existing id update that row
                // instead of adding a second one.
                database.save(partner, new String[]{"id"});
                return null;
            }
        }.run();
    }

    @Test
    public void savingTwiceUnderOneKeyKeepsOneRowWithTheNewValues() {
        Partner partner = new Partner();
        partner.setId(7);
        partner.setName("first");
        partner.setLastupdate(date);
        save(partner);
        partner.setName("second");
        save(partner);

        List<Partner> rows = new DbTask<List<Partner>>() {
            @Override
            protected List<Partner> doInTransaction(DbAccess access) throws Exception {
                // queryList maps every row of the result onto a new Partner.
                return access.queryList("SELECT * FROM Partner", null, Partner.class);
            }
        }.execute();
        assertEquals(1, rows.size());
        assertEquals("second", rows.get(0).getName());
        // The date read back must equal the one saved, which holds only because it has whole
        // seconds.
        assertEquals(date, rows.get(0).getLastupdate());
    }

    @Test
    public void readsTheWayTheCallersDo() {
        Partner partner = new Partner();
        partner.setId(3);
        partner.setLastupdate(date);
        save(partner);

        new TransactionExecutor<Void>() {
            @Override
            protected Void doInTransaction(DbSession session) throws Exception {
                // Upper-case "PARTNER" must be found although the table comes from the class
                // Partner; City was never registered, so it must be absent.
                assertTrue(session.tableExists("PARTNER"));
                assertFalse(session.tableExists("City"));
                // the last-update text sent to the server, read from the first row
                assertEquals("2020-05-06 07:08:09", session.query("SELECT MAX(LASTUPDATE) AS max FROM Partner", null,
                        new ResultMapper<String>() {
                            @Override
                            public String mapRow(QueryResult result) {
                                return result.getString(result.getColumnIndex("max"));
                            }
                        }));
                // a lookup that finds no row throws, which callers take as "new"
                try {
                    // Only id 3 was saved, so this lookup of 4 finds no row.
                    session.query("SELECT ID FROM Partner WHERE ID = ?", new String[]{"4"}, new CursorHandler<Integer>() {
                        @Override
                        public Integer handle(DbCursor cursor) {
                            return cursor.getInt(cursor.getColumnIndex("ID"));
                        }
                    });
                    // fail() throws an AssertionError, which the RuntimeException catch does not
                    // take, so a lookup that returns without throwing fails the test.
                    fail();
                } catch (RuntimeException expected) {
                }
                return null;
            }
        }.execute();
    }
}

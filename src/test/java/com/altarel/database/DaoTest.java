/*
 * Robolectric tests of the DAOs and shared database calls. They insert entities parsed from JSON,
 * then check what each query reads back, how updates replace child rows, and that deleted or
 * hidden entities stay out. Every test starts from a newly opened database.
 */
package com.altarel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altarel.common.LabelValueBean;
import com.altarel.model.Crops;
import com.altarel.model.Pests;
import com.altarel.model.PhotoBean;
import com.google.api.client.json.gson.GsonFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * AppDatabase keeps one static handle, and closing it clears that handle, so the next test
	 * opens a new database instead of reusing this test's handle.
	 */
	@After
	public void newDatabase() {
		AppDatabase.closedatabase();
	}

	static <T> T entity(Class<T> type, String json) throws IOException {
		// Wraps the fields in braces with a fixed "_kmd" lmt and turns single quotes into double
		// ones, e.g. "'_id': '7'" becomes {"_kmd": {"lmt": "2015"}, "_id": "7"}.
		return GsonFactory.getDefaultInstance().fromString(("{\"_kmd\": {\"lmt\": \"2015\"}, " + json + "}").replace('\'', '"'), type);
	}

	static Crops crop(String json) throws IOException {
		// Every test crop has two photos, main.png then thumb.png.
		return entity(Crops.class, "'photo': [{'path': 'main.png'}, {'path': 'thumb.png'}], " + json);
	}

	@Test
	public void cropDaoInsertsUpdatesDeletesAndReadsCrops() throws Exception {
		CropDao dao = new CropDao(context);
		dao.insertOrUpdateData(crop("'_id': '7', 'name': 'Tomato'"));
		dao.insertOrUpdateData(crop("'_id': '7', 'name': 'Tomatoes'"));
		// Two calls for id 7 leave one row for it, plus the "All Crops" row with id 0, so the
		// count is 2.
		assertEquals(2, dao.getData(CropDao.QUERY_GET_ALL).size());
		// The second photo entry supplies the thumbnail path.
		assertEquals("thumb.png", dao.getData(CropDao.QUERY_GET_ALL + " WHERE id='7'").get(0).getPhotoThumbPath());
		assertEquals("Tomatoes", dao.getNameById(7));
		assertEquals("", dao.getNameById(0));
		// The second entry is the crop, with the name as label and the id as value.
		LabelValueBean option = dao.getDataLVB(CropDao.QUERY_GET_ALL_LABEL_VALUE).get(1);
		assertEquals("Tomatoes", option.getLabel());
		assertEquals("7", option.getValue());
		assertEquals("All Crops", dao.getColumnValue("name", "id='0'"));

		// The deleted crop, the hidden one, and crop 7 once marked hidden all stay out, while the
		// id 0 row stays.
		dao.insertOrUpdateData(crop("'_id': '8', 'name': 'Gone', 'isDeleted': 'yes'"));
		dao.insertOrUpdateData(crop("'_id': '9', 'name': 'Hidden', 'isHidden': 'true'"));
		dao.insertOrUpdateData(crop("'_id': '7', 'isHidden': 'yes'"));
		assertFalse(dao.checkRecExists("id IN ('7', '8', '9')"));
		assertTrue(dao.checkRecExists("id='0'"));
	}

	@Test
	public void pestsDaoKeepsItsChildRowsAndInsertsOnlyPestsNeitherDeletedNorHidden() throws Exception {
		PestsDao dao = new PestsDao(context);
		CommonDao common = new CommonDao(context);
		// One pest with a keyword, a crop name and a photo, to check each child table.
		dao.insertOrUpdateData(entity(Pests.class, "'_id': 'p1', 'name': 'Aphid', 'keywords': ['sap'], 'crops': ['Tomato'],"
				+ " 'photo': [{'path': 'a.png', 'caption': 'Colony', 'credits': 'Growers'}]"));
		PhotoBean photo = dao.getDataPhoto(PestsDao.QUERY_GET_ALL_PHOTOS + " WHERE id='p1'").get(0);
		assertEquals("a.png", photo.getPath());
		assertEquals("Growers", photo.getCredits());
		assertEquals("Colony", photo.getCaption());
		assertTrue(common.checkRecExists("tblPestCrops", "id='p1' AND name='Tomato'"));

		// Storing p1 again replaces its children: the old keyword and crop link go, and two new
		// photos replace the old one.
		dao.insertOrUpdateData(entity(Pests.class, "'_id': 'p1', 'name': 'Green aphid', 'keywords': ['greenfly'],"
				+ " 'photo': [{'path': 'b.png'}, {'path': 'c.png'}]"));
		assertEquals("Green aphid", dao.getData(PestsDao.QUERY_GET_ALL).get(0).getName());
		assertEquals(2, dao.getDataPhoto(PestsDao.QUERY_GET_ALL_PHOTOS).size());
		assertFalse(common.checkRecExists("tblKeywords", "name='sap'"));
		assertFalse(common.checkRecExists("tblPestCrops", "id='p1'"));
		assertEquals("Green aphid", dao.getDataLVB("SELECT id, name FROM tblPests").get(0).getLabel());

		// Only p4 survives, because "no" and "false" count as unset and the last call hides p1;
		// group_concat over one row yields just "Shown".
		dao.insertOrUpdateData(entity(Pests.class, "'_id': 'p2', 'name': 'Gone', 'isDeleted': 'yes'"));
		dao.insertOrUpdateData(entity(Pests.class, "'_id': 'p3', 'name': 'Hidden', 'isHidden': 'true'"));
		dao.insertOrUpdateData(entity(Pests.class, "'_id': 'p4', 'name': 'Shown', 'isDeleted': 'no', 'isHidden': 'false'"));
		dao.insertOrUpdateData(entity(Pests.class, "'_id': 'p1', 'isHidden': 'yes'"));
		assertEquals("Shown", dao.getColumnValue("group_concat(name)"));
	}

	@Test
	public void commonDaoRunsItsCallsOnTheSchema() {
		CommonDao dao = new CommonDao(context);
		assertFalse(dao.isSyncedTable("tblCrops"));
		// runQuery returns true when the SQL succeeds; the next call fails on a table that does
		// not exist and returns false.
		assertTrue(dao.runQuery("INSERT INTO tblCrops (id, name, lastModified) VALUES ('1', 'A', '2015-01-02'), ('2', 'B', '2015-01-01')"));
		assertFalse(dao.runQuery("INSERT INTO nothing VALUES (1)"));
		assertTrue(dao.isSyncedTable("tblCrops"));
		// Text dates compare as strings, and "2015-01-02" is the larger one, so it is the sync
		// date.
		assertEquals("2015-01-02", dao.getLastSyncDate("tblCrops"));
		assertEquals("2", dao.getMaxId("tblCrops"));
		// Two inserted rows give rowids 1 and 2, so the newest is 2.
		assertEquals(2, dao.getLastInsertedId("tblCrops"));
		assertTrue(dao.alreadyExists("tblCrops", "1"));
		assertFalse(dao.alreadyExists("tblCrops", "3"));

		// "2" is bound to the where clause's placeholder.
		dao.updateTableField("tblCrops", "name='Z'", "id=?", "2");
		assertTrue(dao.checkRecExists("tblCrops", "id='2' AND name='Z'"));
		dao.deleteData("tblCrops", "id='1'");
		assertFalse(dao.checkRecExists("tblCrops", "id='1'"));
		dao.truncateTable("tblCrops");
		assertFalse(dao.checkDataExists("tblCrops"));

		dao.runQuery("INSERT INTO tblKeywords VALUES ('1', 'sap')");
		dao.runQuery("INSERT INTO tblPhotos (id) VALUES ('1')");
		// Clears every table of the schema, including the keyword and photo tables.
		dao.truncateAll();
		assertFalse(dao.checkDataExists("tblKeywords"));
		assertFalse(dao.checkDataExists("tblPhotos"));
	}
}

/*
 * Keeps a scrap, its tag links, the tags and its image files in step by driving ScrapDao,
 * ScrapTagDao and TagDao on one shared database. Inserting copies the image into the media store
 * first, so its content URI is saved with the scrap row; it then finds or creates each tag and
 * links it. Updating compares the stored links with the item's tags and deletes or adds only the
 * differences. Deleting removes the media store entry, the rows and the files; find loads scrap
 * rows and attaches each one's tags.
 */
package jp.brarilio.android.escrapfree.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.brarilio.android.escrapfree.EScrapLog;
import jp.brarilio.android.escrapfree.ScrapItem;

public class ScrapManagerDao extends AbstractDao {

	public ScrapManagerDao(Context context, SQLiteDatabase db) {
		super(context, db);
	}

	/**
	 * Example: with stored links to tag ids 1 and 2 and item tags with ids 2 and 3, the link to 1
	 * is deleted, 2 is kept and 3 is linked.
	 */
	public void update(ScrapItem item) {
		Scrap scrap = item.getScrap();
        ScrapDao scrapDao = new ScrapDao(context, db);
        scrapDao.update(scrap);

        List<Tag> tagList = item.getTags();
        Set<Integer> newTagIdSet = new HashSet<Integer>();
        for (Tag tag : tagList) {
            newTagIdSet.add(tag.getId());
        }

        String nowDate = EScrapDatabaseWrapper.convertDateToString(new Date());

        // Deletes scrap tags that are no longer assigned.
        TagDao tagDao = new TagDao(context, db);
        ScrapTagDao scrapTagDao = new ScrapTagDao(context, db);
        List<ScrapTag> scrapTagList = scrapTagDao.find(null, scrap.getId(), null);
        Set<Integer> nowTagIdSet = new HashSet<Integer>();
        for (ScrapTag scrapTag : scrapTagList) {
            EScrapLog.d("scrapID: " + scrapTag.getScrapId());
            if (!newTagIdSet.contains(scrapTag.getTagId())) {
                scrapTagDao.delete(scrapTag);
            }
            // Ids of deleted links are also recorded, but they are not among the item's tags, so
            // the insert loop never checks them.
            nowTagIdSet.add(scrapTag.getTagId());
        }
        // Runs after stale links are removed and before any new link is added.
        tagDao.clean();

        // Inserts newly assigned scrap tags.
        for (Tag tag : tagList) {
            if (!nowTagIdSet.contains(tag.getId())) {
                // A negative id means no tag has this name yet, so the tag is inserted and its id
                // is read back through its row id.
                int tagId = tagDao.findId(tag.getName());
                if (tagId < 0) {
                    long tagRow = tagDao.insert(tag);
                    tagId = tagDao.findId(tagRow);
                }
                // The tag object in the caller's item is given its stored id.
                tag.setId(tagId);
                // Every link made in one update call shares one timestamp for its entry and update
                // dates.
                insertScrapTag(scrapTagDao, scrap.getId(), tagId, nowDate);
            }
        }

	}

    /**
     * Builds a link with deleteFlag false and both dates set to date, then inserts it.
     */
    private void insertScrapTag(ScrapTagDao scrapTagDao, int scrapId, int tagId, String date) {
        ScrapTag scrapTag = new ScrapTag();
        scrapTag.setScrapId(scrapId);
        scrapTag.setTagId(tagId);
        scrapTag.setDeleteFlag(false);
        scrapTag.setEntryDate(date);
        scrapTag.setUpdateDate(date);
        scrapTagDao.insert(scrapTag);
    }
	
	/**
	 * Only links to tags listed on the item are removed; the thumbnail and image files are deleted
	 * last, after the rows.
	 */
	public void delete(ScrapItem item) {
        Scrap scrap = item.getScrap();
        // The media store entry goes first, using the content URI the scrap still holds.
        deleteContentProvider(scrap);
        ScrapDao scrapDao = new ScrapDao(context, db);
        scrapDao.delete(scrap);
        int scrapId = scrap.getId();

        ScrapTagDao scrapTagDao = new ScrapTagDao(context, db);
        for (Tag tag : item.getTags()) {
            scrapTagDao.delete(scrapId, tag.getId());
        }
        
        TagDao tagDao = new TagDao(context, db);
        tagDao.clean();
        
        deleteFile(scrap.getThumbnailUri());
        deleteFile(scrap.getImageUri());
	}
	
	public void insert(ScrapItem item) {
        Scrap scrap = item.getScrap();
        // Must run before the scrap row is inserted, because it fills imageContentUri, which that
        // insert writes.
        insertContentProvider(scrap);
        ScrapDao scrapDao = new ScrapDao(context, db);
        long scrapRow = scrapDao.insert(scrap);
        // The scrap object gets its id here, and each link below uses it.
        scrap.setId(scrapDao.findId(scrapRow));

        ScrapTagDao scrapTagDao = new ScrapTagDao(context, db);

        String nowDate = EScrapDatabaseWrapper.convertDateToString(new Date());
        int scrapId = scrap.getId();
        TagDao tagDao = new TagDao(context, db);
        for (Tag tag : item.getTags()) {
            int tagId = tagDao.findId(tag.getName());
            if (tagId < 0) {
                long tagRow = tagDao.insert(tag);
                tagId = tagDao.findId(tagRow);
            }
            // As in update, the caller's tag object receives its stored id.
            tag.setId(tagId);

            ScrapTag scrapTag = new ScrapTag();
            scrapTag.setScrapId(scrapId);
            scrapTag.setTagId(tagId);
            scrapTag.setDeleteFlag(false);
            scrapTag.setEntryDate(nowDate);
            scrapTag.setUpdateDate(nowDate);

            scrapTagDao.insert(scrapTag);
        }
    }

    /**
     * Only a scrap without a content URI gets one. On a missing file or an I/O error the error is
     * logged, imageContentUri stays unset, and the scrap is stored without it.
     */
    private void insertContentProvider(Scrap scrap) {
        if (scrap.getImageContentUri() == null || scrap.getImageContentUri().equals("")) {

            try {
                ContentResolver cr = context.getContentResolver();

                ContentValues values = new ContentValues();
                String mime;
                // A path ending in ".jpg" is registered as JPEG; any other path as PNG.
                if (scrap.getImageUri().endsWith(".jpg")) {
                    mime = "image/jpeg";
                } else {
                    mime = "image/png";
                }
                values.put(MediaStore.Images.Media.MIME_TYPE, mime);
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.TITLE, scrap.getTitle());
                String[] splitedUri = scrap.getImageUri().split("/");
                // The display name is the last path segment: a path ending in /x.png gives x.png.
                values.put(MediaStore.Images.Media.DISPLAY_NAME,  splitedUri[splitedUri.length-1]);
                Uri imageContentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);

                // Copies the image file into the media store entry.
                BufferedOutputStream bos = new BufferedOutputStream(
                        cr.openOutputStream(imageContentUri));
                BufferedInputStream bis = new BufferedInputStream(
                        new FileInputStream(scrap.getImageUri()));
                // 512 * 1024 gives a 524288-byte buffer; the loop stops when read returns -1 at
                // the end of the file.
                byte[] buf = new byte[512 * 1024];
                int len = bis.read(buf, 0, buf.length);
                while (len > 0) {
                    bos.write(buf, 0, len);
                    len = bis.read(buf, 0, buf.length);
                }
                bos.close();
                bis.close();

                scrap.setImageContentUri(imageContentUri.toString());

            } catch (FileNotFoundException fe) {
                EScrapLog.e("File not found");
            } catch (IOException ie) {
                EScrapLog.e("File I/O error");
            }

        }
    }

    /**
     * Returns how many media store rows were removed; this is 0 when there is no URI or the delete
     * throws IllegalArgumentException.
     */
    private int deleteContentProvider(Scrap scrap) {
        int deletedCount = 0;
        if (scrap.getImageContentUri() != null && !scrap.getImageContentUri().equals("")) {
            Uri uri = Uri.parse(scrap.getImageContentUri());
            ContentResolver contentResolver = context.getContentResolver();
            try {
                deletedCount = contentResolver.delete(uri, null, null);
            } catch (IllegalArgumentException ie) {
            }
        }
        return deletedCount;
    }

    /**
     * Null paths and files that no longer exist are skipped.
     */
    private void deleteFile(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
	
	
	/**
	 * Scraps come in the order and paging of findWithTags; each scrap's tags follow the order of
	 * its stored links.
	 */
	public List<ScrapItem> find(String title, Set<String> tags, int startRow, int maxCount) {
		List<ScrapItem> scrapItemList = new ArrayList<ScrapItem>();
		
		ScrapDao scrapDao = new ScrapDao(context, db);
		ScrapTagDao scrapTagDao = new ScrapTagDao(context, db);
		TagDao tagDao = new TagDao(context, db);
		
		List<Scrap> scrapList = scrapDao.findWithTags(title, tags, startRow, maxCount);
		for (Scrap scrap : scrapList) {
			List<Tag> tagList = new ArrayList<Tag>();

            List<ScrapTag> scrapTagList = scrapTagDao.find(null, scrap.getId(), null);
            for (ScrapTag scrapTag : scrapTagList) {
                // Each link's tag id is looked up, and every tag returned is added.
                List<Tag> workTagList = tagDao.find(scrapTag.getTagId(), null);
                for (Tag tag : workTagList) {
                    tagList.add(tag);
                }
            }

            ScrapItem scrapItem = new ScrapItem();
            scrapItem.setScrap(scrap);
            scrapItem.setTags(tagList);
            scrapItemList.add(scrapItem);
		}
		
		return scrapItemList;
	}
}

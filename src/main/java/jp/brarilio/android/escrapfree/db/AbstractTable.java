package jp.brarilio.android.escrapfree.db;

/**
 * Base of the table classes. AbstractDao names each table after the subclass's simple name.
 */
public abstract class AbstractTable {
	private int id;
	private boolean deleteFlag;
	private String entryDate;
	private String updateDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	/**
	 * Cursor form of the flag: any value but 0 is set.
	 */
	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = (deleteFlag != 0);
	}

	public String getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
}

/*
 * Shared base for the table access classes, holding the context and open database they work on,
 * plus small helpers for table names, SQL text and LIMIT clauses.
 */
package jp.brarilio.android.escrapfree.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractDao {
	protected Context context;
	protected SQLiteDatabase db;

	public AbstractDao(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}


	/**
	 * The table name is the class's simple name, so SavedSearch.class maps to the table
	 * SavedSearch.
	 */
	protected String getTableName(Class<? extends AbstractTable> table) {
		return table.getSimpleName();
	}

	protected String getSql(int id) {
		return context.getString(id);
	}

    /**
     * A negative startRow gives a count only: (20,10) gives "20,10", (-1,5) gives "5", and (-1,-1)
     * gives an empty string, which the query builder treats as no limit.
     */
    protected String getLimit(int startRow, int maxCount) {
        StringBuffer buf = new StringBuffer();
        if (startRow >= 0) {
            buf.append(startRow + "," + maxCount);
        } else if (maxCount >= 1){
            buf.append(maxCount);
        }
        return buf.toString();
    }

}

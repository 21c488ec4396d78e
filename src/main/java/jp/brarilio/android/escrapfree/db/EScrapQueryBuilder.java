/*
 * Adds a flag to SQLiteQueryBuilder so the first condition is appended bare and later ones are
 * joined with AND or OR.
 */
package jp.brarilio.android.escrapfree.db;

import android.database.sqlite.SQLiteQueryBuilder;

public class EScrapQueryBuilder extends SQLiteQueryBuilder {
	private boolean isEmptyWhere = true;
	
	public void appendWhereAnd(CharSequence inWhere) {
		if (!isEmptyWhere) {
			appendWhere(" AND ");
		} else {
			isEmptyWhere = false;
		}
		appendWhere(inWhere);
	}

	/**
	 * No parentheses are added: appendWhereAnd("a") then appendWhereOr("b") gives "a OR b".
	 */
	public void appendWhereOr(CharSequence inWhere) {
		if (!isEmptyWhere) {
			appendWhere(" OR ");
		} else {
			isEmptyWhere = false;
		}
		appendWhere(inWhere);
	}
}

/*
 * Sorts trash-can entries for the admin listing by a column chosen by name, with ascending or
 * descending order. The constructor maps the column name to an internal code and builds a
 * locale-aware Collator. compare casts both arguments to TrashCanItem, compares the chosen
 * attribute and flips the sign for descending order.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class TrashCanContentsComparator implements Comparator {

  /**
   * Stays TITLE when the constructor receives a name it does not recognise, so unknown columns
   * sort by title.
   */
  private int   mField = TITLE;
  private int   mOrder = 0;
	private Locale mLocale;
	private Comparator mComparator = null;

  public TrashCanContentsComparator (String field, int order, Locale locale) {
    if (field.equals ("title"))
      mField = TITLE;
    else if (field.equals ("owner"))
      mField = OWNER;
    else if (field.equals ("type"))
      mField = TYPE;
    else if (field.equals ("deletedBy"))
      mField = DELETED_BY;
    else if (field.equals ("dateModified"))
      mField = DATE_MODIFIED;
    else if (field.equals("dateDeleted"))
    	mField = DATE_DELETED;
    else if (field.equals ("size"))
      mField = SIZE;
    mOrder = order;
		mLocale = locale;
		// The Collator compares title, type, owner and deleted-by text using the given locale's
		// rules rather than raw character codes.
		mComparator = Collator.getInstance(mLocale);
  }

  public int compare (Object o1, Object o2) {
    int val = 0;

    // A failed cast or a null attribute throws here and is caught below, so that pair counts as
    // equal.
    try {
      TrashCanItem obj1 = (TrashCanItem) o1;
      TrashCanItem obj2 = (TrashCanItem) o2;

      switch (mField) {
      	case TITLE:
					val = mComparator.compare(obj1.getTitle(), obj2.getTitle());
      		break;
       	case SIZE:
          val = compare (obj1.getSizeNumber(), obj2.getSizeNumber());
          break;
       	case DATE_DELETED:
       	  val = obj1.getModifiedTime() > obj2.getModifiedTime() ? 1 :-1;
       	  break;
       	case DATE_MODIFIED:
          val = obj1.getCreateTime() > obj2.getCreateTime() ? 1 :-1;
          break;
       	case TYPE:
					val = mComparator.compare(obj1.getClassName(), obj2.getClassName());
          break;
       	case OWNER:
					val = mComparator.compare(obj1.getOwner(), obj2.getOwner());
          break;
       	case DELETED_BY:
					val = mComparator.compare(obj1.modifiedBy(), obj2.modifiedBy());
          break;
      }
    } catch (Exception e) {
      //an exception here is not critical, treat the items as equal
      return 0;
    }

    // Order 0 keeps the result and any other value reverses it; for example, val 1 with order 1
    // returns -1.
    return (mOrder == 0) ? val : val * -1;
  }

  private int compare (int a, int b) {
      // Returns only -1, 0 or 1; for example, a=3 and b=5 gives -1.
      return a > b ? 1 : a < b ? -1 : 0;
  }

  private int compare (long a, long b) {
      return a > b ? 1 : a < b ? -1 : 0;
  }

  private static final int TITLE = 1;
  private static final int SIZE = 2;
  private static final int DATE_DELETED = 3;
  private static final int DATE_MODIFIED = 4;
  private static final int TYPE = 5;
  private static final int OWNER = 6;
	private static final int DELETED_BY = 7;
}

/*
 * Supplies the values used to insert or update a record; AndroidSystem casts them to
 * ContentValues.
 */
package gardarel.stateside.noandr;

public interface AData  {
	
	public Object getInsertContentValues();
	public Object getUpdateContentValues();

}

/*
 * Observer for location rows: subclasses must handle additions, while update notifications do
 * nothing by default.
 */
package com.jalberix.wiatag.core.database;

import com.jalberix.wiatag.core.model.LocationEntity;

public abstract class DatabaseListener {
	public abstract void onLocationAdded(LocationEntity entity);
	public void onLocationUpdated(LocationEntity entity) {}
}

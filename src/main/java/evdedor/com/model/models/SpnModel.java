/*
 * Abstract Parcelable base that requires a string id and a name, each with a getter and a setter.
 */
package evdedor.com.model.models;

import android.os.Parcelable;

public abstract class SpnModel implements Parcelable {
    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getName();

    public abstract void setName(String name);
}

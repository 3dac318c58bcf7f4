package com.bribelia.trust.lovelab.datapersist;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * This is a realm object to store json string which can later be converted back to its corresponding java object using Gson.
 * 
 * @see {@link PersistenceHelper}
 *      
 */
@RealmClass
public class MasterDatabaseObject extends RealmObject {

    /**
     * As the primary key, each id holds at most one stored JSON string.
     */
    @PrimaryKey
    private String id;
    private String jsonString;

    public String getId() {
        return id;
    };
    
    public String getJsonString(){
        return jsonString;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setJsonString(String jsonString){
        this.jsonString = jsonString;
    }

}

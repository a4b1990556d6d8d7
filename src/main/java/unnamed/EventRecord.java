/*
 * Mutable holder for one stored event, as read back from the events table and turned into JSON by
 * EventSerializer. Every value except the id is kept as text, exactly as the database returned it.
 */
package unnamed;

// Model Class 
public class EventRecord {
	
     /**
      * The row id; it is serialized as "id" and echoed back by the server as clientId to pick the
      * row to delete.
      */
     private int id; 
     private String category;
     private String action;
     private String time; 
     /**
      * Revenue as text, such as "0.99"; EventSerializer parses it back to a double and leaves it
      * out when it is empty.
      */
     private String revenue;
     private String currencyCode;
     private String googleOrderId;
     private String downloadTimestamp;
     private String firstRunTimestamp;
     /**
      * uuid and appPackage are not read from the database; FlushWorker sets them on each record
      * just before serializing.
      */
     private String uuid;
     private String appPackage;
     /**
      * Epoch milliseconds as text, written when the event was recorded.
      */
     private String createdAt;
     /**
      * An empty or null referrer is sent as "noReferrer".
      */
     private String referrer;
   
     // Empty constructor
    public EventRecord(){           
          
    } 

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
    public String getCurrencyCode () { return currencyCode; }

    public void setCurrencyCode (String currencyCode) {
      this.currencyCode = currencyCode;
    }

    public String getDownloadTimestamp() {
        return downloadTimestamp;
    }

    public void setDownloadTimestamp(String downloadTimestamp) {
        this.downloadTimestamp = downloadTimestamp;
    }

    public String getFirstRunTimestamp() {
        return firstRunTimestamp;
    }

    public void setFirstRunTimestamp(String firstRunTimestamp) {
        this.firstRunTimestamp = firstRunTimestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }
    
    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

  public String getGoogleOrderId () {
    return googleOrderId;
  }

  public void setGoogleOrderId (String googleOrderId) {
    this.googleOrderId = googleOrderId;
  }

  public String getReferrer () {
    return referrer;
  }

  public void setReferrer (String referrer) {
    this.referrer = referrer;
  }
}

package gov.va.med.pharmacy.peps.updater.common.vo.external.update;

import gov.va.med.pharmacy.peps.common.vo.ValueObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the four strings as child elements in propOrder order and the two booleans as
 * attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "previousSessionDate",
    "newSessionDate",
    "dbVersion",
    "message"
})
@XmlRootElement(name = "fdbArchive")
public class FdbArchive extends ValueObject implements Serializable {
    
    /** serialVersionUID **/
    private static final long serialVersionUID = 1L;
    
    /** Date of previous archive update. **/
    @XmlElement(required = true)
    protected String previousSessionDate;
    
    /** Date of current archive update. **/
    @XmlElement(required = true)
    protected String newSessionDate;
    
    /** Version of the database after the update. **/
    @XmlElement(required = true)
    protected String dbVersion;
    
    /** Additional information on this archive update. **/
    @XmlElement(required = true)
    protected String message;
    
    /** Is the update incremental (true) or full (false). **/
    @XmlAttribute(name = "incremental", required = true)
    protected boolean incremental;
    
    /** Is the update custom. **/
    @XmlAttribute(name = "custom", required = true)
    protected boolean custom;

    /**
     * Gets the value of the previousSessionDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPreviousSessionDate() {
        // May be null when the element was absent or never set, even though the schema marks it
        // required.
        return previousSessionDate;
    }

    /**
     * Sets the value of the previousSessionDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPreviousSessionDate(String value) {
        this.previousSessionDate = value;
    }

    /**
     * Checks if previousSessionDate is set.
     *
     */
    public boolean isSetPreviousSessionDate() {
        // Only null counts as unset; an empty string counts as set.
        return (this.previousSessionDate!= null);
    }

    /**
     * Gets the value of the newSessionDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNewSessionDate() {
        return newSessionDate;
    }

    /**
     * Sets the value of the newSessionDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNewSessionDate(String value) {
        this.newSessionDate = value;
    }

    /**
     * Checks if newSessionDate is set.
     *
     */
    public boolean isSetNewSessionDate() {
        // As with the previous date, only null counts as unset; an empty string counts as set.
        return (this.newSessionDate!= null);
    }

    /**
     * Gets the value of the dbVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDbVersion() {
        return dbVersion;
    }

    /**
     * Sets the value of the dbVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDbVersion(String value) {
        this.dbVersion = value;
    }

    /**
     * Checks if dbVersion is set.
     *
     */
    public boolean isSetDbVersion() {
        // Only null counts as unset; an empty string counts as set.
        return (this.dbVersion!= null);
    }

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Checks if message is set.
     *
     */
    public boolean isSetMessage() {
        // Only null counts as unset; an empty string counts as set.
        return (this.message!= null);
    }

    /**
     * Gets the value of the incremental property.
     * 
     */
    public boolean isIncremental() {
        // A primitive defaults to false, so a missing attribute cannot be told apart from an
        // explicit false.
        return incremental;
    }

    /**
     * Sets the value of the incremental property.
     * 
     */
    public void setIncremental(boolean value) {
        this.incremental = value;
    }

    /**
     * Checks if incremental is set.
     *
     */
    public boolean isSetIncremental() {
        // Always true because a primitive boolean has no unset state; it cannot report whether the
        // attribute was present.
        return true;
    }

    /**
     * Gets the value of the custom property.
     * 
     */
    public boolean isCustom() {
        return custom;
    }

    /**
     * Sets the value of the custom property.
     * 
     */
    public void setCustom(boolean value) {
        this.custom = value;
    }

    /**
     * Checks if custom is set.
     *
     */
    public boolean isSetCustom() {
        // Always true for the same reason as isSetIncremental; a default false is reported as set.
        return true;
    }

}

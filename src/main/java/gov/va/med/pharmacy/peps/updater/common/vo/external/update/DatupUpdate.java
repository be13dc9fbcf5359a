package gov.va.med.pharmacy.peps.updater.common.vo.external.update;

import gov.va.med.pharmacy.peps.common.vo.ValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so JAXB fills the list without calling a setter; element order on the
 * wire is fixed by propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fdbArchive"
})
@XmlRootElement(name = "datupUpdate")
public class DatupUpdate extends ValueObject implements Serializable {
    
    /** serialVersionUID **/
    private static final long serialVersionUID = 1L;

    /** Archive update description. **/
    @XmlElement(required = true)
    protected List<FdbArchive> fdbArchive;

    /**
     * Gets the value of the fdbArchive property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fdbArchive property.</p>
     * 
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     * getFdbArchive().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link FdbArchive }
     * </p>
     * 
     * 
     */
    public List<FdbArchive> getFdbArchive() {
        // Lazy creation means callers never get null, but calling this getter also makes
        // isSetFdbArchive depend only on whether items were added.
        if (fdbArchive == null) {
            fdbArchive = new ArrayList<FdbArchive>();
        }
        return this.fdbArchive;
    }

    /**
     * Checks if fdbArchive list is  not empty.
     *
     */
    public boolean isSetFdbArchive() {
        // An empty list counts as unset, the same as a null list.
        return ((this.fdbArchive != null)&&(!this.fdbArchive.isEmpty()));
    }

    /**
     * Unset fdbArchive list.
     *
     */
    public void unsetFdbArchive() {
        // After this, the next getFdbArchive call starts a fresh empty list; references handed out
        // earlier keep the old items.
        this.fdbArchive = null;
    }

}

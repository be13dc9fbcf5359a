package gov.va.med.pharmacy.peps.updater.common.vo.external.update;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB uses this registry to build instances of the bound classes while unmarshalling.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new {@link FdbArchive } object.
     * 
     * @return
     *     the created FdbArchive object
     */
    public FdbArchive createFdbArchive() {
        // Returns a fresh instance with every field at its default, so the strings are null and
        // both flags false.
        return new FdbArchive();
    }

    /**
     * Create a new {@link DatupUpdate } object.
     * 
     * @return
     *     the created DatupUpdate object
     */
    public DatupUpdate createDatupUpdate() {
        // The archive list starts null and is created on the first getFdbArchive call.
        return new DatupUpdate();
    }

}

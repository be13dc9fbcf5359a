package gov.va.med.pharmacy.peps.common.vo;

import java.io.Serializable;

/**
 * Base class of the value objects, such as those of the update descriptor.
 */
public abstract class ValueObject implements Serializable {

	/** serialVersionUID **/
	private static final long serialVersionUID = 1L;

}

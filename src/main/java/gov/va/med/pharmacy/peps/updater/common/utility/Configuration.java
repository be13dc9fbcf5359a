package gov.va.med.pharmacy.peps.updater.common.utility;

/**
 * The updater's configuration, handed to FdbImageProcessorLocal.setConfiguration.
 */
public class Configuration {

}

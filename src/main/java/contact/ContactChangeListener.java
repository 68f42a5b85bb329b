package contact;

/**
 * Receives the data read from a picked phone contact: source holds the contact's values, target
 * collects what the form adds to be written back to the contact.
 */
public interface ContactChangeListener {

    void mergeFormData(ContactInfo source, ContactInfo target);
}

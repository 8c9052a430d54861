package com.galnevan.android.mtk.api.bio;

import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate;

import java.util.List;

/**
 * This interface provides certain methods that has to be implemented for a specific persistent storage. All methods are blocking and any exceptions has
 * to be managed internally i.e. throws a PBBiometryException with appropriate error_code, or the state must be reverted. Thus, each method has to either
 * perform all of its local operations successfully and return, or fail, undo all local changes if there are any and throw a suitable PBBiometryException.
 *
 * 
 */
public interface PBBiometryDatabase
{
    /**
     * This method will try to store the PBBiometryTemplate that is associated with the given PBBiometryFinger. The PBBiometryFinger is unique and used
     * for referencing the template. The method is not allowed to return until all local operations has been performed, i.e. when it returns it must be
     * safe for the engine to continue execution.
     * 
     * To ensure that the state is reverted after an exception, the method might try and use {@link #deleteTemplate(PBBiometryFinger)} once the error is
     * discovered. It is up to the implementation to decide a strategy for storage.
     * 
     * @param template
     *            The PBBiometryTemplate to store.
     * @param finger
     *            The PBBiometryFinger to associate the template with.
     * @throws PBBiometryException
     *             Some reason of why the storage failed, might be due to that the specific template already exists, the data could not be stored or
     *             similar.
     * @return Return true if the operation was successful or false is operation was not performed. If erroneous behavior an exception must be raised.
     */
    public boolean insertTemplate(PBBiometryTemplate template, PBBiometryFinger finger) throws PBBiometryException;

    /**
     * This method will try to retrieve the PBBiometryTemplate that is associated with the given PBBiometryFinger. The PBBiometryFinger is unique and used
     * for referencing the template.
     * 
     * @param finger
     *            The PBBiometryFinger that will be referenced.
     * @throws PBBiometryException
     *             Some reason of why the retrieval failed. Might be due to that the specific template does not exist, data could not be retrieved or
     *             similar. If finger is not found and throwing an exception is not desired, then return null instead.
     * @return The PBBiometryTemplate associated with the finger or null if no template associated with the finger.
     */
    public PBBiometryTemplate getTemplate(PBBiometryFinger finger) throws PBBiometryException;

    /**
     * This method will try to remove the PBBiometryTemplate that is associated with the given PBBiometryFinger. The PBBiometryFinger is unique and used
     * for referencing the template.
     * 
     * @param finger
     *            The PBBiometryFinger that will be referenced.
     * @throws PBBiometryException
     *             Some reason of why the storage failed. Might be due to that the specific template does not exist, data could not be retrieved or
     *             similar. If nothing to delete found and throwing an exception is not desired return false instead.
     *@return Return true if the operation was successful or false if no PBBiometryTemplate was deleted. If erroneous behavior an exception must be raised.
     */
    public boolean deleteTemplate(PBBiometryFinger finger) throws PBBiometryException;

    /**
     * This method will check if the PBBiometryTemplate that is associated with the given PBBiometryFinger is enrolled in the database.<br>
     * The PBBiometryFinger is unique and used for referencing the template.
     * 
     * @param finger
     *            The PBBiometryFinger that will be referenced.
     * @throws PBBiometryException
     *             Some reason of why the check failed, i.e. data could not be retrieved or similar.
     *@return Return true if a PBBiometryTemplate is enrolled for the finger, false if not.
     */
    public boolean isTemplateEnrolled(PBBiometryFinger finger) throws PBBiometryException;

    /**
     * This method will return a list of PBBiometryFinger that represents located templates in the database.
     * 
     * @return List of PBBiometryFinger of enrolled templates. If empty or null is returned then no enrolled templates.
     * @throws PBBiometryException
     *             Storage may throw exceptions if something goes wrong.
     */
    public List<PBBiometryFinger> getEnrolledFingers() throws PBBiometryException;
}

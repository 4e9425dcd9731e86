/*
 * Joins FileFilter and FilenameFilter so one filter object can serve both kinds of directory
 * listing call.
 */
package callera.sw.util.filechooser;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public interface GenericFileFilter extends FileFilter, FilenameFilter
{
    public boolean accept(File dir, String name);
    public boolean accept(File pathname);
}

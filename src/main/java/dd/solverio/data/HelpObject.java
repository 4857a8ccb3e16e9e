/*
 * Empty Parse subclass bound to the Help class for typed queries.
 */
package dd.solverio.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Help")
public class HelpObject extends ParseObject {
}

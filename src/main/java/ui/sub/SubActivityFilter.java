/*
 * Pair of checks deciding whether a given BaseSubActivity is accepted or rejected.
 */
package ui.sub;

import com.brirodor.base.BaseSubActivity;

public interface SubActivityFilter {
    boolean accept(BaseSubActivity baseSubActivity);
    boolean reject(BaseSubActivity baseSubActivity);
}

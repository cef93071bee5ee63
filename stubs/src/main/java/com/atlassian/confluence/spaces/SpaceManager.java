// Stand-in for the host's API (see README).
package com.atlassian.confluence.spaces;

import java.util.List;

public interface SpaceManager {
    Space getSpace(String spaceKey);

    List<Space> getAllSpaces();
}

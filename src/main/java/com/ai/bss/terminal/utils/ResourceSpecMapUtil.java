/*
 * Caches resource specs by spec id in a static map that all instances of this Spring bean share.
 * Misses are filled from ResourceSpecService, and entries are never evicted.
 */
package com.ai.bss.terminal.utils;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceSpecMapUtil {

    @Autowired
    ResourceSpecService resourceSpecService;

    private static Map<String, ResourceSpec> resourceSpecHashMap = new ConcurrentHashMap<>();

    public ResourceSpec get(Long specId) {
        ResourceSpec resourceSpec = resourceSpecHashMap.get(specId + "");
        if (resourceSpec != null) {
            return resourceSpec;
        }

        resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(specId);
        // When no spec is found, a new empty ResourceSpec is returned without caching it, so later
        // calls for that id query the service again.
        if (resourceSpec == null) {
            return new ResourceSpec();
        }
        resourceSpecHashMap.put(specId + "", resourceSpec);

        return resourceSpec;
    }
}

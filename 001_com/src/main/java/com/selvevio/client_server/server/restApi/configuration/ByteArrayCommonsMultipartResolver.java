package com.selvevio.client_server.server.restApi.configuration;

import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * Multipart resolver that holds every uploaded file that passes the per-file limit in memory as a
 * byte array, never in a temporary file, so controllers read uploads from memory.
 */
public class ByteArrayCommonsMultipartResolver extends CommonsMultipartResolver {

    /**
     * The in-memory threshold follows the per-file limit, cut to the int range the setter takes.
     * For example, 5000000000 becomes Integer.MAX_VALUE.
     */
    @Override
    public void setMaxUploadSizePerFile(long maxUploadSizePerFile) {
        super.setMaxUploadSizePerFile(maxUploadSizePerFile);
        // -1 means no per-file limit
        setMaxInMemorySize(maxUploadSizePerFile < 0 ? Integer.MAX_VALUE : (int) Math.min(maxUploadSizePerFile, Integer.MAX_VALUE));
    }
}

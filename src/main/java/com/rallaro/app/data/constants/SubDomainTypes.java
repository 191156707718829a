/*
 * Enumerates three subdomain kinds: API, DOWNLOAD and LOG.
 */
package com.rallaro.app.data.constants;

public enum SubDomainTypes {
    API,
    DOWNLOAD,
    LOG
}

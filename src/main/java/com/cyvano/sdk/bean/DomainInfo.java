package com.cyvano.sdk.bean;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backup domains kept per API host, tried in order when a POST to that host fails.
 */
public class DomainInfo {
    private static DomainInfo instance = null;

    /**
     * A null list stored under a host reads back as null, the same as no entry; the tests clear a
     * host this way.
     */
    private final Map<String, List<DomainBean>> domainBeans = new HashMap<>();

    public static DomainInfo getInstance() {
        if (instance == null) {
            synchronized (DomainInfo.class) {
                if (instance == null) {
                    instance = new DomainInfo();
                }
            }
        }
        return instance;
    }

    /**
     * @return 请求地址所在域名的备用域名，没有时返回null
     */
    public synchronized List<DomainBean> getDomainBeans(String url) {
        try {
            return domainBeans.get(new URL(url).getHost());
        } catch (MalformedURLException e) {
            // A malformed URL is treated the same as a host with no backups.
            return null;
        }
    }

    public synchronized void setDomainBeans(String host, List<DomainBean> beans) {
        domainBeans.put(host, beans);
    }

    public static class DomainBean {
        public String url;
        public String host;

        public DomainBean(String url, String host) {
            this.url = url;
            this.host = host;
        }
    }
}

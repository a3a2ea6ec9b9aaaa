package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Companies the server adds to the account types of QihuoCompanyManager. Nothing in the program
 * fills this list, so it stays empty and not enabled, and QihuoCompanyManager adds no entries.
 */
public class ServerCompanyManager {
    private static final ServerCompanyManager INSTANCE = new ServerCompanyManager();

    private final List<Company> companies = new ArrayList<>();

    public static ServerCompanyManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return !companies.isEmpty();
    }

    public List<Company> getCompanies() {
        return Collections.unmodifiableList(companies);
    }

    public static class Company {
        private final String qsid;
        private final String wtid;
        private final String typeName;

        public Company(String qsid, String wtid, String typeName) {
            this.qsid = qsid;
            this.wtid = wtid;
            this.typeName = typeName;
        }

        public String getQsid() {
            return qsid;
        }

        public String getWtid() {
            return wtid;
        }

        public String getTypeName() {
            return typeName;
        }

        public boolean isValid() {
            return qsid != null && wtid != null && typeName != null;
        }
    }
}

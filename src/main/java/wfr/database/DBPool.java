/*
 * Keeps one DataSource per id in a static map shared by all callers. getConnection works out the
 * id, builds it from url, user and password when none is set, and reuses the mapped source if
 * there is one. Otherwise it tries a named data source through DBConnection.getDataSource and
 * falls back to a new DBCP BasicDataSource sized by DBPoolProperties. close shuts a pooled source
 * and always drops its map entry, so the next getConnection with that id creates a new one.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Responsavel pelo controle de conexoes com o banco.
 */
public class DBPool
{
    /** Conexoes criadas. */
    public static HashMap< String, DataSource > dataSources = new HashMap< String, DataSource >();

    /**
     * Fecha uma conexao especifica.
     * 
     * @param properties
     *            Propriedades de conexao.
     */
    public static void close(final DBPoolProperties properties) {
        // The id is written by getConnection when it was null, so closing by properties finds the
        // entry only after a getConnection call with the same object.
        close(properties.id);
    }

    /**
     * Fecha uma conexao especifica.
     * 
     * @param id
     *            Id dasource criada.
     */
    public static void close(final String id) {
        try {
            final DataSource ds = dataSources.get(id);
            // Only DBCP pools are shut down; a source returned by DBConnection.getDataSource is
            // removed from the map but not closed here.
            if (ds instanceof BasicDataSource && ds != null) {
                ((BasicDataSource) ds).close();
            }
        } catch (final Exception e) {
            // Nao realiza nenhum tratamento.
        } finally {
            // Running in finally removes the entry even when closing throws, so a failed pool is
            // never handed out again.
            dataSources.remove(id);
        }
    }

    /**
     * Retorna uma conexao de um datasource ou de um datasource do pool.
     */
    public static Connection getConnection(final DBConnection.DBConnectionProperties properties,
                                           final DBPoolProperties poolProperties) throws Exception {
        Object dataSource = null;

        if (poolProperties.id == null) {
            // For example, url "jdbc:x", user "sa" and password "pw" give id "jdbc:xsapw". The id
            // is stored back into poolProperties so later calls and close(properties) use the same
            // key.
            poolProperties.id = properties.url.concat(properties.user).concat(properties.password);
        }

        // Lookup and insertion share the map's lock, so two getConnection callers with the same id
        // cannot both create and store a source.
        synchronized (dataSources) {
            if (dataSources.containsKey(poolProperties.id)) {
                dataSource = dataSources.get(poolProperties.id);
            } else {
                if (properties.dataSource != null && properties.dataSource.length() > 0) {
                    // A configured named data source takes precedence over a pool; if the lookup
                    // yields null, a BasicDataSource is built instead.
                    dataSource = DBConnection.getDataSource(properties.dataSource);
                }

                if (dataSource == null) {
                    final BasicDataSource basicDataSource = new BasicDataSource();
                    basicDataSource.setUsername(properties.user);
                    basicDataSource.setPassword(properties.password);
                    basicDataSource.setUrl(properties.url);

                    // Sizing comes straight from poolProperties; with the defaults, minIdle is 20
                    // and the other four values are -1.
                    basicDataSource.setInitialSize(poolProperties.initialSize);
                    basicDataSource.setMinIdle(poolProperties.minIdle);
                    basicDataSource.setMaxActive(poolProperties.maxActive);
                    basicDataSource.setMaxWait(poolProperties.maxWait);
                    basicDataSource.setMaxIdle(poolProperties.maxIdle);

                    dataSource = basicDataSource;
                }

                // The source is cached whichever way it was obtained; later calls with this id
                // reuse it even if the connection properties differ.
                dataSources.put(poolProperties.id, (DataSource) dataSource);
            }
        }

        // The connection is taken outside the lock, so waiting on one pool does not block callers
        // of other ids.
        return ((DataSource) dataSource).getConnection();
    }

    /**
     * Propriedades do datasource.
     */
    public static class DBPoolProperties
                                         implements
                                         Cloneable,
                                         Serializable
    {
        private static final long serialVersionUID = 3107698939852004359L;

        /** Id datasouce. */
        public String             id               = null;
        public int                initialSize      = -1;

        public int                minIdle          = 20;

        public int                maxIdle          = -1;

        public int                maxActive        = -1;

        public int                maxWait          = -1;

        /**
         * The copy keeps the same id, so a clone whose id is already set resolves to the same
         * pooled source.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}

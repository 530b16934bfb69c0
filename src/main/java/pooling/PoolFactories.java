/*
 * Wraps androidx object pools so that acquire falls back to a factory when the pool is empty, and
 * release runs a resetter before handing the object back. Objects implementing Poolable get their
 * recycled flag set false on acquire and true on release. The factory helpers build synchronized
 * pools, including one of ArrayLists that are cleared on return.
 */
package pooling;

import android.util.Log;

import androidx.core.util.Pools;
import androidx.core.util.Pools.Pool;

import java.util.ArrayList;
import java.util.List;

public abstract class PoolFactories {

    public interface ObjectFactory {
        Object create();
    }

    public interface Poolable {
        PoolLifecycle getPoolLifecycle();
    }

    public interface Resetter {
        void reset(Object obj);
    }

    public static final class FactoryPool implements Pool {
        public final Pool pool;
        public final ObjectFactory factory;
        public final Resetter resetter;

        public FactoryPool(Pool pool, ObjectFactory factory, Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * A pooled object is preferred; a new one is created only when the wrapped pool returns
         * null, and the creation is logged when verbose level (2) is enabled for the tag.
         */
        @Override
        public Object acquire() {
            Object obj = this.pool.acquire();
            if (obj == null) {
                obj = this.factory.create();
                if (Log.isLoggable(PoolFactories.TAG, 2)) {
                    Log.v(PoolFactories.TAG, "Created new " + obj.getClass());
                }
            }

            // Applies to reused and newly created objects alike, so the flag reads false after
            // acquire.
            if (obj instanceof Poolable) {
                Poolable poolable = (Poolable) obj;
                PoolLifecycle lifecycle = poolable.getPoolLifecycle();
                lifecycle.setRecycled(false);
            }

            return obj;
        }

        /**
         * The flag is set and the resetter runs before the object enters the pool, even if the
         * pool then rejects it. The result is the wrapped pool's answer, which for androidx pools
         * is false when the pool is full; they throw IllegalStateException when the object is
         * already pooled.
         */
        @Override
        public boolean release(Object obj) {
            if (obj instanceof Poolable) {
                Poolable poolable = (Poolable) obj;
                PoolLifecycle lifecycle = poolable.getPoolLifecycle();
                lifecycle.setRecycled(true);
            }
            this.resetter.reset(obj);
            return this.pool.release(obj);
        }
    }

    private static final String TAG = "FactoryPools";

    public static Pool withFactory(Pool pool, ObjectFactory factory) {
        Resetter resetter = getNoOpResetter();
        return newFactoryPool(pool, factory, resetter);
    }

    public static Pool newFactoryPool(
            Pool pool,
            ObjectFactory factory,
            Resetter resetter) {
        return new FactoryPool(pool, factory, resetter);
    }

    /**
     * One shared instance used by withFactory and newSynchronizedPool for pools whose objects need
     * no cleanup.
     */
    public static final Resetter noOpResetter = new Resetter() {
        @Override
        public void reset(Object obj) {
            // No-op
        }
    };

    public static Resetter getNoOpResetter() {
        return noOpResetter;
    }

    public static Pool newSynchronizedPool(int maxSize, ObjectFactory factory) {
        Pools.SynchronizedPool sync = new Pools.SynchronizedPool(maxSize);
        return withFactory(sync, factory);
    }

    private static final int DEFAULT_LIST_SIZE = 20;

    public static Pool newDefaultListPool() {
        return newListPool(DEFAULT_LIST_SIZE);
    }

    /**
     * Lists are cleared on release, so an acquired list starts empty; at most max idle lists are
     * kept.
     */
    public static Pool newListPool(int max) {
        Pools.SynchronizedPool sync = new Pools.SynchronizedPool(max);

        ObjectFactory factory = new ObjectFactory() {
            @Override
            public Object create() {
                return new ArrayList();
            }
        };

        Resetter resetter = new Resetter() {
            @Override
            public void reset(Object listObj) {
                List list = (List) listObj;
                list.clear();
            }
        };

        return newFactoryPool(sync, factory, resetter);
    }
}

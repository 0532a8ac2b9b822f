/*
 * Declares history storage as Kotlin suspend-style methods: each takes a Continuation and returns
 * Object, to fetch all entries, insert one or delete all.
 */
package app.history;

import com.game.fastfun.history.HistoryEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract interface HistoryDao {
    abstract Object getAll(Continuation<? super List<HistoryEntity>> continuation);

    abstract Object insert(HistoryEntity entity, Continuation<? super Unit> continuation);

    abstract Object deleteAll(Continuation<? super Unit> continuation);
}

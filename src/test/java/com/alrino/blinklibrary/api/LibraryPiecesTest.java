/*
 * Tests small library classes one by one; apart from the application context, they share only two
 * pairs of helpers. noteDao builds an in-memory SQLite table of three notes, which the DAO, Query
 * and QueryLoader tests read back. BufferEncoder captures RangeEncoder's output bytes, and
 * Decoder, a separate plain range decoder, reads them back with fresh arrays from probs. The
 * encoder is therefore checked by a round trip rather than against fixed bytes. Tests that change
 * global state, such as the RxJava error hook or a thread-local, restore it before they end.
 */
package com.alrino.blinklibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.media.MediaBrowserService;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.alrino.blinklibrary.customs.SmoothCheckBox;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.InstrumentUtility;

import org.greenrobot.greendao.database.StandardDatabase;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void baseObservableEmitsToItsObserver() {
        // The observable signals onSubscribe before any item, as RxJava's observer contract
        // requires and TestObserver checks.
        BaseObservable<Integer> one = new BaseObservable<Integer>() {
            public void subscribeActual(Observer<? super Integer> o) {
                o.onSubscribe(Disposable.empty());
                o.onNext(1);
                o.onComplete();
            }
        };
        TestObserver<Integer> observer = new TestObserver<>();
        one.subscribe(observer);
        observer.assertValues(1).assertComplete();
        NullPointerException e = assertThrows(NullPointerException.class, () -> one.subscribe(null));
        assertEquals("observer is null", e.getMessage());
    }

    @Test
    public void baseObservableFailureReachesErrorHook() {
        List<Throwable> hooked = new ArrayList<>();
        // The global error handler is replaced so the test can see what reaches it; the finally
        // block restores the default for later tests.
        RxJavaPlugins.setErrorHandler(hooked::add);
        IllegalStateException failure = new IllegalStateException("boom");
        try {
            BaseObservable<Integer> failing = new BaseObservable<Integer>() {
                public void subscribeActual(Observer<? super Integer> o) {
                    throw failure;
                }
            };
            // An exception thrown by subscribeActual comes back to the caller wrapped in a
            // NullPointerException whose cause is the original. The original also goes to the
            // error hook exactly once.
            NullPointerException e = assertThrows(NullPointerException.class, () -> failing.subscribe(new TestObserver<>()));
            assertSame(failure, e.getCause());
            assertEquals(Collections.singletonList(failure), hooked);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void callableHandlerTaskDeliversOnHandlerThread() throws Exception {
        Handler main = new Handler(Looper.getMainLooper());
        Object[] got = new Object[2];
        // get() only waits for the background task. The result is posted to the main handler, so
        // the consumer has not run until the main looper is idled.
        Executors.newSingleThreadExecutor().submit(new CallableHandlerTask<>(main, () -> 42,
                v -> { got[0] = v; got[1] = Thread.currentThread(); })).get();
        assertNull(got[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, got[0]);
        // The consumer ran on the main looper's thread, not on the executor's.
        assertSame(Looper.getMainLooper().getThread(), got[1]);
        // Seeding a non-null value shows that a failing callable still calls the consumer, and
        // passes it null.
        got[0] = "x";
        Executors.newSingleThreadExecutor().submit(new CallableHandlerTask<Integer>(main, () -> {
            throw new Exception("failed");
        }, v -> got[0] = v)).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(got[0]);
    }

    /**
     * A minimal DAO whose entity is the note text, read from the cursor's first column.
     */
    static class NoteDao extends AbstractDao<String, Long> {
        NoteDao(StandardDatabase db) {
            super(db);
        }

        public String readEntity(Cursor cursor) {
            return cursor.getString(0);
        }
    }

    private NoteDao noteDao() {
        // A null path gives an in-memory database. The middle row's doubled quote stores it's,
        // which the filter test looks up through a bound argument.
        StandardDatabase db = new StandardDatabase(SQLiteDatabase.create(null));
        db.execSQL("CREATE TABLE NOTE(TEXT)");
        db.execSQL("INSERT INTO NOTE VALUES('a'), ('it''s'), ('b')");
        return new NoteDao(db);
    }

    @Test
    public void queryLoadsEntitiesWithBoundValues() throws Exception {
        NoteDao dao = noteDao();
        StringBuilder sql = new StringBuilder("SELECT TEXT FROM NOTE WHERE ");
        List<Object> values = new ArrayList<>();
        // appendTo writes the column and a placeholder into the SQL and puts the value in the
        // list, so the quote in it's is never spliced into the statement.
        new ColumnFilter(0, String.class, "TEXT", false, "text").equalTo("it's").appendTo(sql, values);
        assertEquals("SELECT TEXT FROM NOTE WHERE TEXT=?", sql.toString());
        Query<String> q = Query.create(dao, sql.toString(), values.toArray(), -1, -1);
        assertEquals(Collections.singletonList("it's"), q.list());
        assertEquals("it's", q.unique());
        assertEquals(Arrays.asList("a", "it's", "b"), Query.create(dao, "SELECT TEXT FROM NOTE", new Object[0], -1, -1).list());
        // unique() gives null when no row matches.
        assertNull(Query.create(dao, "SELECT TEXT FROM NOTE WHERE TEXT=?", new Object[]{"z"}, -1, -1).unique());

        // On the thread that made it, forCurrentThread returns the query itself. On another thread
        // it returns a separate query with the same SQL and values, and using the original there
        // throws IllegalStateException.
        assertSame(q, q.forCurrentThread());
        Object[] other = new Object[2];
        Executors.newSingleThreadExecutor().submit(() -> {
            Query<String> fresh = q.forCurrentThread();
            // null is stored if the same instance came back, which makes the assertion below fail.
            other[0] = fresh == q ? null : fresh.unique();
            try {
                q.list();
            } catch (IllegalStateException e) {
                other[1] = e;
            }
        }).get();
        assertEquals("it's", other[0]);
        assertNotNull(other[1]);
    }

    @Test
    public void queryLoaderSelectsFromTheBuildersTable() {
        // The anonymous subclass only makes QueryLoader instantiable. query() selects from the
        // builder's NOTE table with the given condition, so only the b row comes back.
        Cursor c = new QueryLoader<String>(new QueryBuilder<>(noteDao(), "NOTE"), "TEXT=?", new String[]{"b"}, 10, 0) {}.query();
        assertTrue(c.moveToFirst());
        assertEquals("b", c.getString(0));
        assertEquals(1, c.getCount());
        c.close();
    }

    /**
     * Starts in the usual LZMA encoder state: range -1 is 0xFFFFFFFF, the full 32-bit range, and
     * cacheSize 1 counts the pending cache byte. writeByte keeps every output byte for the
     * decoder.
     */
    static class BufferEncoder extends RangeEncoder {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        BufferEncoder() {
            range = -1;
            cacheSize = 1;
        }

        public void writeByte(int b) {
            out.write(b);
        }
    }

    // A plain LZMA range decoder: the first 5 bytes start the code.
    static class Decoder {
        final byte[] in;
        int pos, range = -1, code;

        Decoder(byte[] in) {
            // Eight zero bytes of padding let normalization after the last real byte read zeros
            // instead of running past the array.
            this.in = Arrays.copyOf(in, in.length + 8);
            for (int i = 0; i < 5; i++) code = code << 8 | (this.in[pos++] & 0xFF);
        }

        int bit(short[] p, int i) {
            // p[i] is the chance of a 0 bit in 2048ths; the comparison is unsigned because code
            // and range use all 32 bits.
            int bound = (range >>> 11) * p[i], bit;
            if (Integer.compareUnsigned(code, bound) < 0) {
                range = bound;
                // Adaptation moves the probability a 32nd of the way toward the bit just seen.
                // From 1024, a 0 gives 1056 and a 1 gives 992, and the encoder must adapt
                // identically for the streams to agree.
                p[i] += (2048 - p[i]) >>> 5;
                bit = 0;
            } else {
                range -= bound;
                code -= bound;
                p[i] -= p[i] >>> 5;
                bit = 1;
            }
            // Once the top byte of range is zero, both registers shift left a byte and the next
            // input byte enters code.
            if ((range & 0xFF000000) == 0) {
                range <<= 8;
                code = code << 8 | (in[pos++] & 0xFF);
            }
            return bit;
        }
    }

    private static short[] probs() {
        // Eight slots at 1024, even odds, cover the three-bit trees' nodes 1 to 7 and the single
        // bit kept in slot 3.
        short[] p = new short[8];
        Arrays.fill(p, (short) 1024);
        return p;
    }

    @Test
    public void rangeEncoderEncodesBitTreesAndPricesFollowTable() throws Exception {
        assertEquals(RangeEncoder.priceTable[64], RangeEncoder.getPrice(1024, 0));
        assertEquals(RangeEncoder.priceTable[63], RangeEncoder.getPrice(1024, 1));
        // With every probability at 1024, symbol 5 (binary 101) walks the tree as two 1 bits and
        // one 0 bit. Reverse symbol 6 is read from its low bit as 0, 1, 1. These two sums restate
        // exactly that.
        assertEquals(2 * RangeEncoder.getPrice(1024, 1) + RangeEncoder.getPrice(1024, 0), RangeEncoder.getBitTreePrice(probs(), 5));
        assertEquals(RangeEncoder.getPrice(1024, 0) + 2 * RangeEncoder.getPrice(1024, 1), RangeEncoder.getBitTreeReversePrice(probs(), 6));

        BufferEncoder enc = new BufferEncoder();
        short[] tree = probs(), reverse = probs(), bits = probs();
        // Twenty rounds interleave a tree symbol, a reverse symbol and one bit in slot 3 that is
        // set every third round, each with its own probability array.
        for (int i = 0; i < 20; i++) {
            enc.encodeBitTree(tree, i % 8);
            enc.encodeBitTreeReverse(reverse, 7 - i % 8);
            enc.encodeBit(bits, 3, i % 3 == 0 ? 1 : 0);
        }
        // Five shiftLow calls flush the bytes still held in low and the cache, ending the stream.
        for (int i = 0; i < 5; i++) enc.shiftLow();

        Decoder dec = new Decoder(enc.out.toByteArray());
        // Encoding adapted the old arrays, so the decoder starts from fresh ones in the state the
        // encoder began with.
        tree = probs();
        reverse = probs();
        bits = probs();
        for (int i = 0; i < 20; i++) {
            int m = 1;
            // Tree decoding appends each bit to m, starting at 1, so after three bits m lies in 8
            // to 15. For symbol 5 the bits are 1, 0, 1, m runs 3, 6, 13, and 13 - 8 = 5.
            for (int b = 0; b < 3; b++) m = m << 1 | dec.bit(tree, m);
            assertEquals(i % 8, m - 8);
            int sym = 0;
            m = 1;
            // The reverse tree puts its first decoded bit into bit 0 of the symbol, so 6 comes out
            // as 0, 1, 1.
            for (int b = 0; b < 3; b++) {
                int bit = dec.bit(reverse, m);
                m = m << 1 | bit;
                sym |= bit << b;
            }
            assertEquals(7 - i % 8, sym);
            assertEquals(i % 3 == 0 ? 1 : 0, dec.bit(bits, 3));
        }
    }

    @Test
    public void mediaBrowserServiceRelaysToCallback() throws Exception {
        List<Object> seen = new ArrayList<>();
        // The service forwards both calls to this callback, which records everything it receives.
        MediaBrowserServiceImpl service = new MediaBrowserServiceImpl(context, new MediaServiceCallback() {
            public MediaBrowserService.BrowserRoot onGetRoot(String clientPackage, int clientUid, Bundle hints) {
                seen.addAll(Arrays.asList(clientPackage, clientUid, hints));
                return new MediaBrowserService.BrowserRoot("root", null);
            }

            public void onLoadChildren(String parentId, ResultAdapter<List<MediaBrowser.MediaItem>> result) {
                seen.addAll(Arrays.asList(parentId, result));
                result.sendResult(Collections.emptyList());
            }
        });
        Bundle hints = new Bundle();
        hints.putString("k", "v");
        assertEquals("root", service.onGetRoot("pkg", 1000, hints).getRootId());
        assertEquals(Arrays.asList("pkg", 1000), seen.subList(0, 2));
        // The callback gets an equal but distinct Bundle, so the caller's hints object is not
        // handed on as is.
        assertNotSame(hints, seen.get(2));
        assertEquals("v", ((Bundle) seen.get(2)).getString("k"));

        // The framework builds its Results itself; its constructor is not public.
        Constructor<?> ctor = MediaBrowserService.Result.class.getDeclaredConstructor(MediaBrowserService.class, Object.class);
        ctor.setAccessible(true);
        @SuppressWarnings("unchecked")
        MediaBrowserService.Result<List<MediaBrowser.MediaItem>> result = (MediaBrowserService.Result<List<MediaBrowser.MediaItem>>) ctor.newInstance(service, "root");
        service.onLoadChildren("root", result);
        assertEquals("root", seen.get(3));
        // onLoadChildren hands the callback a ResultAdapter wrapping the framework's own Result.
        assertSame(result, ((ResultAdapter<?>) seen.get(4)).result);
        // isDone is not public either; true shows that sendResult on the adapter reached the
        // framework Result.
        Method isDone = MediaBrowserService.Result.class.getDeclaredMethod("isDone");
        isDone.setAccessible(true);
        assertEquals(true, isDone.invoke(result));
    }

    @Test
    public void valueTypesCompareByTheirParts() {
        RemoteUserInfoWrapper user = new RemoteUserInfoWrapper("pkg", 1, 2);
        // RemoteUserInfoWrapper is equal and hashes the same when all three constructor values
        // match, so a HashSet keeps one; a single differing value makes it unequal.
        assertEquals(user, new RemoteUserInfoWrapper("pkg", 1, 2));
        assertEquals(user.hashCode(), new RemoteUserInfoWrapper("pkg", 1, 2).hashCode());
        assertEquals(1, new HashSet<>(Arrays.asList(user, new RemoteUserInfoWrapper("pkg", 1, 2))).size());
        assertNotEquals(user, new RemoteUserInfoWrapper("pkg", 1, 3));

        Pair<String, Integer> pair = new Pair<>("a", 1);
        // Pair prints its parts inside Pair{...} separated by a space. It hashes as the XOR of its
        // parts' hashes, with null counting as 0: "a".hashCode() ^ 1 here, and 0 ^ 0 for two
        // nulls.
        assertEquals("Pair{a 1}", pair.toString());
        assertEquals(pair, new Pair<>("a", 1));
        assertEquals("a".hashCode() ^ 1, pair.hashCode());
        assertNotEquals(pair, new Pair<>("a", 2));
        assertEquals(0, new Pair<>(null, null).hashCode());

        NamedCode cash = new NamedCode("cash", 0);
        assertEquals(cash, new NamedCode("cash", 0));
        assertEquals(cash.hashCode(), new NamedCode("cash", 0).hashCode());
        assertNotEquals(cash, new NamedCode("cash", 1));
    }

    @Test
    public void rectCacheHolderKeepsOnePairPerThread() throws Exception {
        Pair<Rect, Rect> rects = new Pair<>(new Rect(), new Rect());
        // rectPool is a ThreadLocal: a pair set here is invisible to a fresh executor thread, and
        // remove() keeps it from lingering on the test thread.
        RectCacheHolder.rectPool.set(rects);
        assertSame(rects, RectCacheHolder.rectPool.get());
        assertNull(Executors.newSingleThreadExecutor().submit(RectCacheHolder.rectPool::get).get());
        RectCacheHolder.rectPool.remove();
    }

    @Test
    public void sessionBasePutsItsTemplate() {
        Bundle extras = new Bundle();
        // A template name goes under the compat template key; a null template leaves the bundle
        // untouched.
        session("my.Template").putTemplateExtra(extras);
        assertEquals("my.Template", extras.getString("androidx.core.app.extra.COMPAT_TEMPLATE"));
        Bundle none = new Bundle();
        session(null).putTemplateExtra(none);
        assertTrue(none.isEmpty());
    }

    private static SessionBase session(String template) {
        return new SessionBase() {
            public void setCallback(SessionCallback callback) {
            }

            public String getTemplate() {
                return template;
            }
        };
    }

    @Test
    public void checkBoxRefresherChecksAndRedraws() {
        SmoothCheckBox box = new SmoothCheckBox(context);
        // Attaching the box to a resumed activity's window lets Robolectric record invalidation.
        // Idling first and then clearing the flag leaves only the refresher's redraw to be seen.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(box);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(box).clearWasInvalidated();
        new CheckBoxRefresher(box).run();
        assertTrue(box.isChecked());
        // The redraw may be posted, so the looper is idled before checking for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(box).wasInvalidated());
    }

    @Test
    public void graphCallbackDeletesReportsOnlyWhenSent() throws Exception {
        FacebookSdk.setApplicationId("1234");
        FacebookSdk.setClientToken("token");
        FacebookSdk.setExecutor(task -> { }); // the SDK's background fetches must not reach for its servers
        FacebookSdk.sdkInitialize(context);
        InstrumentData report = InstrumentData.Builder.build(new RuntimeException("x"), InstrumentData.Type.CrashReport);
        File dir = InstrumentUtility.getInstrumentReportDir();
        // Counting report files before saving keeps the test independent of reports already in the
        // directory.
        int before = dir.listFiles().length;
        report.save();
        assertEquals(before + 1, dir.listFiles().length);
        GraphCallbackDispatcher dispatcher = new GraphCallbackDispatcher(Collections.singletonList(report), 1);
        // A response with success false leaves the saved report in place. Only success true
        // deletes it, and the count falling back to its earlier value shows that deletion.
        dispatcher.onCompleted(new GraphResponse(new GraphRequest(), null, "", new JSONObject("{\"success\":false}")));
        assertEquals(before + 1, dir.listFiles().length);
        dispatcher.onCompleted(new GraphResponse(new GraphRequest(), null, "", new JSONObject("{\"success\":true}")));
        assertEquals(before, dir.listFiles().length);
    }

    /**
     * Needs no body: ComponentActivity's own methods satisfy everything the interface declares.
     */
    public static class BackActivity extends ComponentActivity implements BackPressDispatcherOwner {
    }

    @Test
    public void backPressDispatcherOwnerReachesCallbacks() {
        BackPressDispatcherOwner owner = Robolectric.buildActivity(BackActivity.class).setup().get();
        int[] presses = {0};
        // A callback tied to a lifecycle owner only receives presses while the owner is at least
        // started; setup() has resumed the activity, so this press reaches it.
        owner.getOnBackPressedDispatcher().addCallback(owner, new OnBackPressedCallback(true) {
            public void handleOnBackPressed() {
                presses[0]++;
            }
        });
        owner.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, presses[0]);
    }
}

/*
 * Robolectric tests of LoginActivity against a stub web API. A PIN typed and sent with the GO
 * button either opens MarkersActivity and stores the operator id, is refused locally when too
 * short, or reports an empty archive when unknown.
 */
package net.ixreria.darlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ApiServer api;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        api = Stubs.startApi();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private void login(String pin) {
        ((EditText) activity.findViewById(R.id.editTextPIN)).setText(pin);
        ((Button) activity.findViewById(R.id.buttonGO)).performClick();
    }

    @Test
    public void knownPinOpensMarkersWithOperator() throws Exception {
        login("1234");
        // The login request answers in the background, so it polls until an activity has been
        // started.
        Stubs.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarkersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Benvenuto Mario", ShadowToast.getTextOfLatestToast());
        // The operator id is kept in the UserInfo preferences.
        assertEquals(1, activity.getSharedPreferences("UserInfo", 0).getInt("idoperatore", 0));

        MarkersActivity markers = Robolectric.buildActivity(MarkersActivity.class, next).setup().get();
        // The markers screen titles its action bar with the same name the welcome toast used.
        assertEquals("Mario", markers.getSupportActionBar().getTitle());
    }

    @Test
    public void pinOfThreeCharactersIsRefusedWithoutRequest() throws Exception {
        login("123");
        // Waits and idles the main looper so any answer would have arrived; the null toast then
        // shows no request was answered.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("PIN non valido!", ((EditText) activity.findViewById(R.id.editTextPIN)).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPinFindsNoRows() throws Exception {
        login("9999");
        Stubs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unknown PIN returns no rows, shown as the empty-archive toast.
        assertEquals("Archivio vuoto!", ShadowToast.getTextOfLatestToast());
    }
}

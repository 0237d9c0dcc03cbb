import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
    static SnowdownCanvas game;

    @BeforeClass
    public static void startPhone() throws Exception {
        game = Phone.start();
    }

    @Test
    public void a01_startShowsBothSplashScreensThenTheMenu() throws Exception {
        assertEquals("[0, 1, 2]", Phone.startStates.toString());
        assertSame(game, Phone.current());
    }
}

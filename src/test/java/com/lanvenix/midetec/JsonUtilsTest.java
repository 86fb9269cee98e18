/*
 * Checks JsonUtils on the kinds of reply the app receives: a user object, an error object carrying
 * error_code, arrays, and text that is blank, the JSON null literal, a bare string or not JSON at
 * all. isSuccess accepts arrays and objects without an error code. getObject and getArray parse
 * successful replies and give null for empty ones. getKeyValue, fromJson and getErrorCode read
 * single values and keep large numbers whole.
 */
package com.lanvenix.midetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvenix.midetec.domain.RecommendBook;
import com.lanvenix.midetec.domain.ErrorInfo;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Reading the server's replies: success objects and arrays, error objects, empty replies. */
public class JsonUtilsTest extends AppTestCase {

    /**
     * ut is larger than an int can hold, so it tests that long values survive parsing.
     */
    private static final String USER = "{\"id\":\"u1\",\"name\":\"reader\",\"email\":\"r@shelfapp.example\","
            + "\"cover\":3,\"ut\":1386916350971}";
    private static final String ERROR = "{\"error_code\":105,\"error_cause\":\"wrong password\"}";
    /**
     * Replies that carry no usable JSON; every reader has to treat each of them as an empty reply.
     */
    private static final String[] EMPTY = { "", "  ", "null", "<html>502</html>" };

    @Test
    public void isSuccessOnlyForObjectsWithoutErrorCodeAndArrays() {
        assertTrue(JsonUtils.isSuccess(USER));
        assertTrue(JsonUtils.isSuccess("[]"));
        // The overload that takes a context gives the same answers on these inputs.
        assertTrue(JsonUtils.isSuccess(app(), "[{\"id\":\"c1\"}]"));
        assertFalse(JsonUtils.isSuccess(ERROR));
        assertFalse(JsonUtils.isSuccess(app(), ERROR));
        // A JSON string is neither an object nor an array, so it is not a success.
        assertFalse(JsonUtils.isSuccess("\"text\""));
        for (String empty : EMPTY) {
            // The message argument names the empty form that failed.
            assertFalse(empty, JsonUtils.isSuccess(empty));
        }
    }

    @Test
    public void getObjectAndGetArrayParseSuccessAndGiveNullOnErrorOrEmpty() {
        User user = JsonUtils.getObject(USER, User.class);
        assertEquals("u1", user.getId());
        assertEquals("reader", user.getName());
        assertEquals(3, user.getCover());
        assertEquals(1386916350971L, user.getUt());
        // the background login reads the code of an error reply as text
        assertEquals("105", JsonUtils.getObject(ERROR, ErrorInfo.class).getError_code());
        // Parsing an error reply as a User yields an object with no id rather than null, whereas
        // getArray gives null for it.
        assertNull(JsonUtils.getObject(ERROR, User.class).getId());

        List<RecommendBook> books = JsonUtils.getArray("[{\"name\":\"One\"},{\"name\":\"Two\"}]",
                RecommendBook.class);
        assertEquals(2, books.size());
        assertEquals("Two", books.get(1).getName());
        assertNull(JsonUtils.getArray(ERROR, RecommendBook.class));
        // A single object is not an array, so getArray gives null.
        assertNull(JsonUtils.getArray(USER, RecommendBook.class));
        for (String empty : EMPTY) {
            assertNull(empty, JsonUtils.getObject(empty, User.class));
            assertNull(empty, JsonUtils.getArray(empty, RecommendBook.class));
        }
    }

    @Test
    public void numbersKeepTheirWholeForm() {
        assertEquals("1386916350971", JsonUtils.getKeyValue("{\"ut\":1386916350971,\"data\":[]}", "ut"));
        // The exponent form of the same value comes back as the whole number 1386916350971, not as
        // 1.386916350971E12.
        assertEquals("1386916350971", JsonUtils.getKeyValue("{\"ut\":1.386916350971E12}", "ut"));
        // A JSON null value and a top-level array both give null.
        assertNull(JsonUtils.getKeyValue("{\"ut\":null}", "ut"));
        assertNull(JsonUtils.getKeyValue("[]", "ut"));

        Map<String, Object> error = JsonUtils.fromJson(ERROR);
        // Compared through its text, which must be a plain integer such as 105 for Integer.valueOf
        // to accept it.
        assertEquals(105, Integer.valueOf(error.get("error_code").toString()).intValue());
        assertEquals("105", JsonUtils.getErrorCode(ERROR));
        assertNull(JsonUtils.getErrorCode(USER));
        // A top-level array gives null rather than a map.
        assertNull(JsonUtils.fromJson("[1]"));
        // Whole numbers come back as Long, so the 13-digit ut keeps all its digits.
        assertEquals(Long.valueOf(1386916350971L), JsonUtils.fromJson(USER).get("ut"));
    }
}

// Stand-in for the app's HTTP back end: splash ad, accounts (code, sign-up, login, passwords) and "mine" (profile,
// sign-in, notes, feedback, certification, texts, system notices).
package stubserver;

import java.util.Map;

final class AccountApi extends Api {
    @Override
    void routes(Map<String, Handler> r) {
        r.put("social/getAppAdver.do", q -> obj("appAdver", mStore.dict.getJSONObject("appAdver")));
    }
}

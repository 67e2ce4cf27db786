package com.velreria.hongdou;

import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.SexChoiceActivity;
import com.velreria.hongdou.utils.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstRunChoosesChannelThenShowsMain() throws Exception {
        SexChoiceActivity choice = start(SexChoiceActivity.class);
        choice.findViewById(R.id.woman).performClick();
        assertTrue(Constant.isWoMan);
        assertTrue(SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX, false));
        MainActivity main = follow(choice, MainActivity.class);
        waitFor(() -> !Constant.getBookCaseEntityList().isEmpty());
    }

    @Test
    public void loginKeepsTheUser() throws Exception {
        login();
        assertTrue(Constant.getUserInfo().getToken() != null);
    }
}

/*
 * Plays a car entrance in the live room for an entering user and checks what lands on screen. Each
 * test writes the car's files into the working directory and builds LiveMainActivity for room
 * "1001". It then puts a RoomDetail holding a CarInfo into the activity's private roomInfo by
 * reflection and calls the private playEnterEffect. The first test idles the main looper and reads
 * the entrance's name and title views; the second listens for views added under the car animation
 * layout and waits until one arrives. Both delete their files and drive the room to destroy in
 * finally, so a failing assertion still leaves no file behind and no room open.
 */
package com.app.hero.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.gift2.RoomDetail;
import animation.car.SvgaPopup;
import app.gift2.ListingInfo;
import app.model2.CarInfo;
import app.util2.DataCacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.app.hero.ui.ScreenTestSupport;

/**
 * The qualifiers give Robolectric a 360 by 640 dp screen at xxhdpi, which lets the size checks
 * below see laid-out views with a non-zero width and height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CarEntranceInRoomTest {

    /** Entering a room whose reply carries a car (its title file at hand, car display on): the entrance's views play over the room's stage. */
    @Test
    public void carEntranceShowsTheEnteringUserOverTheStage() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        CarInfo car = new CarInfo();
        car.setLevel(2);
        car.setName("Night rider");
        car.setUserName("Mia");
        car.setLvUrl("rider_title.svga");
        car.setCarUrl("rider_car.png");
        // getLvUrl returns a bare relative name, so this File resolves against the process working
        // directory; writing three bytes makes a present, non-empty title file.
        File title = new File(car.getLvUrl());
        Files.write(title.toPath(), new byte[] {1, 2, 3});
        RoomDetail reply = new RoomDetail();
        reply.car = car;
        // setup runs create, start, resume and visible in order; the "INTENT_DATA" extra carries
        // the room id "1001" as a string.
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveMainActivity.class).putExtra("INTENT_DATA", "1001")).setup();
        try {
            // Set after setup, so this reply replaces any room info the activity filled in while
            // it was starting.
            ReflectionHelpers.setField(room.get(), "roomInfo", reply);
            ReflectionHelpers.callInstanceMethod(room.get(), "playEnterEffect"); // as the room's enter-success message does
            // Runs the work that playEnterEffect posted to the main looper, so the entrance views
            // are added and measured before they are read.
            shadowOf(Looper.getMainLooper()).idle();

            TextView name = room.get().findViewById(R.id.user_info_name_tv);
            // The name view shows the car's user name "Mia", a space and a fixed suffix; the title
            // view below shows the car's name.
            assertEquals("Mia 驾临", name.getText().toString());
            assertEquals("Night rider", ((TextView) room.get().findViewById(R.id.user_info_title_tv)).getText().toString());
            View info = room.get().findViewById(R.id.user_info_layout);
            // isShown needs the view and every ancestor to be visible and attached to a window;
            // the height and width checks show that a layout pass has run.
            assertTrue(info.isShown() && info.getHeight() > 0 && name.getWidth() > 0);
        } finally {
            // The title file goes first; then finish marks the activity as finishing before the
            // controller walks it through pause, stop and destroy.
            title.delete();
            room.get().finish();
            room.pause().stop().destroy();
        }
    }

    /** A car with its id and its SVGA animation at hand (its title file unreadable): the car's animation plays after the title. */
    @Test
    public void carWithItsIdPlaysItsCachedAnimation() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        CarInfo car = new CarInfo();
        car.setLevel(2);
        car.setName("Night rider");
        car.setUserName("Mia");
        car.setLvUrl("rider_title.svga");
        car.setCarUrl("rider_car.png");
        // Unlike the first test, this car also carries an id and an animation entry.
        car.setCarId("88");
        // The ListingInfo's name is the animation's file name, which getCarAnimPath turns into the
        // cache path written below.
        ListingInfo anim = new ListingInfo();
        anim.name = "rider_car.svga";
        anim.setPage(3);
        car.setVipInfo(anim);
        File title = new File(car.getLvUrl());
        // Zero bytes: the title file exists but holds nothing.
        Files.write(title.toPath(), new byte[0]);
        File carFile = new File(DataCacheUtil.INSTANCE.getCarAnimPath(anim.name));
        // The cache directory may not exist yet, and without mkdirs Files.write would throw
        // NoSuchFileException.
        carFile.getParentFile().mkdirs();
        Files.write(carFile.toPath(), new byte[] {1, 2, 3});
        RoomDetail reply = new RoomDetail();
        reply.car = car;
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveMainActivity.class).putExtra("INTENT_DATA", "1001")).setup();
        try {
            // Appended from the hierarchy callback and read by the until condition, hence a
            // copy-on-write list.
            List<View> played = new CopyOnWriteArrayList<>();
            // The activity's private stage layout, read by reflection, which the entrance view is
            // added to.
            RelativeLayout stage = ReflectionHelpers.getField(room.get(), "animationFillLayout2");
            // A watch on two levels: each child added to the stage is searched for the car
            // animation layout, and if it has one, a second listener records every view added
            // inside it. Only car animation views are therefore counted.
            stage.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // findViewById searches the added child and all its descendants, and gives
                    // null when the child carries no car animation layout.
                    ViewGroup cars = child.findViewById(R.id.user_car_anim_layout);
                    if (cars != null) {
                        cars.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                            @Override
                            public void onChildViewAdded(View parent, View child) {
                                played.add(child);
                            }

                            @Override
                            public void onChildViewRemoved(View parent, View child) {
                            }
                        });
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
            // Both listeners are in place before playEnterEffect runs, so no addition can go
            // unseen.
            ReflectionHelpers.setField(room.get(), "roomInfo", reply);
            ReflectionHelpers.callInstanceMethod(room.get(), "playEnterEffect"); // as the room's enter-success message does
            // Waits until the car layout has received at least one view.
            ScreenTestSupport.until(() -> !played.isEmpty());

            // Exactly one view reached the car layout, and it is an SvgaPopup.
            assertEquals(1, played.size());
            assertTrue(played.get(0) instanceof SvgaPopup);
        } finally {
            title.delete();
            // The cached animation is removed as well, so the next run starts without it.
            carFile.delete();
            room.get().finish();
            room.pause().stop().destroy();
        }
    }
}

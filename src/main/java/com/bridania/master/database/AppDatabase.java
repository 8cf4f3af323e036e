/*
 * Builds and migrates the schema of one app's SQLite database. A static list of create statements
 * is collected once from each model's loader, three Facebook sharing objects, the geofence
 * notification loader and the social statements, and onCreate runs it in order. onUpgrade moves an
 * older file forward: files at version 7 or below go to dropAndCreateDatabase, while later ones
 * run every migration step whose threshold is above the old version, lowest first. Most steps add
 * tables or columns inside try blocks whose exceptions are dropped, and getVersion returns
 * VERSION.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.facebook.sharing.FacebookGeneral;
import com.bridania.master.facebook.sharing.FacebookLocation;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Categories;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.EventArtist;
import com.bridania.master.model.EventReview;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FacebookFriendLocation;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.FeaturedArtist;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.FeaturedMapPin;
import com.bridania.master.model.FeaturedNews;
import com.bridania.master.model.Feed;
import com.bridania.master.model.Filter;
import com.bridania.master.model.FilterImageOverlays;
import com.bridania.master.model.FoodType;
import com.bridania.master.model.Map;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.MapPinItemTypes;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.MapPinSubTypes;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.MenuItem;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.model.Partners;
import com.bridania.master.model.PushTag;
import com.bridania.master.model.RadioHistory;
import com.bridania.master.model.SavedPin;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Social;
import com.bridania.master.model.Sponsors;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.SubTypes;
import com.bridania.master.model.VendorFoodType;
import com.bridania.master.model.VendorReview;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.geofence.GeoNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppDatabase extends Database {

    private static final String TAG = AppDatabase.class.getSimpleName();
    /**
     * Equals the highest threshold in onUpgrade (oldVersion < 56). A schema change needs both a
     * new block there and the matching change in its model's create string, so that a file made by
     * onCreate and one brought up by onUpgrade end with the same tables.
     */
    public static final int VERSION = 56;

    /**
     * Filled once when the class loads and shared by every instance; the loader statements come
     * before the social ones, and onCreate runs them in that order.
     */
    private static final List<String> createStatements = new ArrayList<>();

    static {
        // Loader SQL create statements
        createStatements.addAll(Arrays.asList(
                Artist.LOADER.getSqlCreateString(),
                Categories.LOADER.getSqlCreateString(),
                Event.LOADER.getSqlCreateString(),
                EventArtist.LOADER.getSqlCreateString(),
                EventReview.LOADER.getSqlCreateString(),
                EventType.LOADER.getSqlCreateString(),
                Faq.LOADER.getSqlCreateString(),
                FaqCategory.LOADER.getSqlCreateString(),
                FeaturedArtist.LOADER.getSqlCreateString(),
                FeaturedEvent.LOADER.getSqlCreateString(),
                FeaturedMapPin.LOADER.getSqlCreateString(),
                Feed.LOADER.getSqlCreateString(),
                Filter.LOADER.getSqlCreateString(),
                FilterImageOverlays.LOADER.getSqlCreateString(),
                FoodType.LOADER.getSqlCreateString(),
                MapPinCategories.LOADER.getSqlCreateString(),
                MapPinItems.LOADER.getSqlCreateString(),
                MapPinSubTypes.LOADER.getSqlCreateString(),
                MapPinItemTypes.LOADER.getSqlCreateString(),
                MapPinTypes.LOADER.getSqlCreateString(),
                MenuItem.LOADER.getSqlCreateString(),
                News.LOADER.getSqlCreateString(),
                Parking.LOADER.getSqlCreateString(),
                ParkingTypes.LOADER.getSqlCreateString(),
                Partners.LOADER.getSqlCreateString(),
                POI.LOADER.getSqlCreateString(),
                PushTag.LOADER.getSqlCreateString(),
                RadioHistory.LOADER.getSqlCreateString(),
                ScheduleDay.LOADER.getSqlCreateString(),
                Sponsors.LOADER.getSqlCreateString(),
                Stage.LOADER.getSqlCreateString(),
                StageAddress.LOADER.getSqlCreateString(),
                SubTypes.LOADER.getSqlCreateString(),
                VendorFoodType.LOADER.getSqlCreateString(),
                VendorReview.LOADER.getSqlCreateString(),
                MapPinAddress.LOADER.getSqlCreateString(),
                Weathers.LOADER.getSqlCreateString(),
                new FacebookSchedule().getSqlCreateString(),
                new FacebookLocation().getSqlCreateString(),
                new FacebookGeneral().getSqlCreateString(),
                GeoNotification.LOADER.getSqlCreateString(),
                FeaturedNews.LOADER.getSqlCreateString(),
                EventAlert.LOADER.getSqlCreateString(),
                SavedPin.LOADER.getSqlCreateString(),
                Map.LOADER.getSqlCreateString(),
                FacebookFriendLocation.LOADER.getSqlCreateString()
        ));

        // Social SQL create statements
        createStatements.addAll(Arrays.asList(Social.SQL_CREATE_STRINGS));
    }

    /**
     * The file name is the global base name plus "-" and the app id; for example base "app" and
     * app id 3 give "app-3".
     */
    AppDatabase(Context context, int appId) {
        this(context, PreferencesFactory.getGlobalPreferences().getAppDatabaseName() + "-" + appId);
    }

    /**
     * The name is used as given, with no app id added; the other constructor builds the name from
     * preferences.
     */
    public AppDatabase(Context context, String name) {
        super(context, name);
    }

    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {

        // A file at version 7 or below goes to dropAndCreateDatabase and returns at once, so none
        // of the steps below run for it. A file at 8 skips this branch and runs every block from
        // the version 23 step on.
        if (oldVersion <= 7) {
            dropAndCreateDatabase();
            return newVersion;
        } else if (oldVersion <= newVersion) {

            // These are separate ifs, not else-ifs, so one call runs every step whose threshold is
            // above the old version, lowest first. For example, oldVersion 50 runs the blocks for
            // 51, 52, 53, 54, 55 and 56 and nothing earlier.
            if (oldVersion < 23) {
                upgradeToVersion23();
            }
            if (oldVersion < 24) {
                upgradeToVersion24();
            }
            if (oldVersion < 25) {
                upgradeToVersion25();
            }
            if (oldVersion < 26) {
                upgradeToVersion26();
            }
            // No step exists for 27, so a file at 26 moves straight to the version 28 step.
            if (oldVersion < 28) {
                // This step has no try, so an exception from it leaves onUpgrade, and no later
                // step runs in that call.
                upgradeToVersion28();
            }
            if (oldVersion < 29) {
                upgradeToVersion29();
            }
            if (oldVersion < 30) {
                upgradeToVersion30();
            }

            if (oldVersion < 32) {
                upgradeToVersion32();
            }


            if (oldVersion < 33) {
                upgradeToVersion33();
            }
            if (oldVersion < 34) {
                upgradeToVersion34();
            }
            if (oldVersion < 35) {
                upgradeToVersion35();
            }
            if (oldVersion < 37) {
                upgradeToVersion37();
            }
            if (oldVersion < 38) {
                upgradeToVersion38();
            }
            if (oldVersion < 39) {
                // Inline steps run their statements in order inside one try. The first statement
                // that throws ends that block and its exception is dropped, but the next version's
                // block still runs.
                try {
                    execSQL(FeaturedNews.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN IsFeatured BOOLEAN");
                    execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN SmallImageUrl TEXT");
                    execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN BigImageUrl TEXT");
                } catch (Exception e) {

                }
            }
            if (oldVersion < 40) {
                try {
                    // The table is created before the column is added, so the ALTER on the next
                    // line has a table to act on.
                    execSQL(ScheduleDay.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + ScheduleDay.LOADER.getTableName() + " ADD COLUMN ScheduleDayTitle TEXT");
                } catch (Exception e) {

                }
            }

            if (oldVersion < 41) {
                try {
                    execSQL(News.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN HasRead BOOLEAN");
                } catch (Exception e) {
                }
            }

            if (oldVersion < 42) {
                try {
                    execSQL(News.LOADER.getSqlCreateString());
                    // MapPinTypes gets StartSortTypeId here and a SortOrder column later, in the
                    // version 49 block.
                    execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN StartSortTypeId INTEGER");
                    execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                    execSQL("ALTER TABLE " + SubTypes.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                } catch (Exception e) {
                }
            }

            if (oldVersion < 43) {
                try {
                    execSQL(PushTag.LOADER.getSqlCreateString());
                } catch (Exception e) {
                }
            }

            if (oldVersion < 44) {
                try {
                    // Versions 43 and 44 each add only a table: PushTag in the block before,
                    // EventAlert here.
                    execSQL(EventAlert.LOADER.getSqlCreateString());
                } catch (Exception e) {
                }
            }

            if (oldVersion < 46) {
                upgradeToVersion46();
            }

            if (oldVersion < 47) {
                upgradeToVersion47();
            }

            // The threshold 49 also covers a file at 48, since no block uses 48; files at 47 and
            // at 48 both run this block.
            if(oldVersion < 49){
                try {
                    // POI and Stage each get the same three columns, MapPinCategoryId,
                    // PreferredMapId and MapIds, added in alternating order.
                    execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN MapPinCategoryId INTEGER");
                    execSQL("ALTER TABLE " + Stage.LOADER.getTableName() + " ADD COLUMN MapPinCategoryId INTEGER");
                    execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN PreferredMapId INTEGER");
                    execSQL("ALTER TABLE " + Stage.LOADER.getTableName() + " ADD COLUMN PreferredMapId INTEGER");
                    execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN MapIds TEXT");
                    execSQL("ALTER TABLE " + Stage.LOADER.getTableName() + " ADD COLUMN MapIds TEXT");
                    // The SavedPin and Map tables are created partway through the block, after the
                    // six ALTERs before them in the same try.
                    execSQL(SavedPin.LOADER.getSqlCreateString());
                    execSQL(Map.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                    execSQL("ALTER TABLE " + MapPinCategories.LOADER.getTableName() + " ADD COLUMN CanGroup INTEGER");
                    execSQL("ALTER TABLE " + MapPinCategories.LOADER.getTableName() + " ADD COLUMN IconUrl STRING");
                    execSQL("ALTER TABLE " + Parking.LOADER.getTableName() + " ADD COLUMN MapIds STRING");
                    execSQL("ALTER TABLE " + Parking.LOADER.getTableName() + " ADD COLUMN PreferredMapId STRING");
                } catch (Exception e) {
                }
            }

            if (oldVersion < 50) {
                try {
                    execSQL(FacebookFriendLocation.LOADER.getSqlCreateString());
                } catch (Exception e) {
                }
            }

            if (oldVersion < 51) {
                try {
                    execSQL("ALTER TABLE " + Weathers.LOADER.getTableName() + " ADD COLUMN Popmm TEXT");;
                } catch (Exception e) {
                }
            }
            if (oldVersion < 52) {
                try {
                    // The Categories table is created here for files below 52, along with
                    // CategoryIds columns on Artist and Event; the block for 53 runs the same
                    // create again before adding its Event columns.
                    execSQL(Categories.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN CategoryIds TEXT");
                    execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN CategoryIds TEXT");
                } catch (Exception e) {
                }
            }

            if (oldVersion < 53) {
                try {
                    execSQL(Categories.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN CommonUrl TEXT");
                    execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN CommonUrlButtonText TEXT");
                    execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN CommonUrlButtonColor TEXT");
                } catch (Exception e) {
                }
            }

            if (oldVersion < 54) {
                try {
                    execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN IsSegmentedPush BOOLEAN");
                } catch (Exception e) {
                }
            }

            if (oldVersion < 55) {
                try {
                    execSQL(FeaturedMapPin.LOADER.getSqlCreateString());
                } catch (Exception e) {

                }
            }

            // This is the last step; its threshold of 56 equals VERSION.
            if (oldVersion < 56) {
                try {
                    execSQL(PushTag.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + PushTag.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                } catch (Exception e) {

                }
            }
        }

        // Both paths end here, including a downgrade where oldVersion is above newVersion, which
        // runs no block; newVersion is returned either way.
        return newVersion;
    }

    /**
     * Runs only the statements collected in createStatements, in list order and with no try, so a
     * statement that throws stops the rest. onCreate itself runs no migration step, so the create
     * strings alone have to give the current schema.
     */
    @Override
    protected void onCreate() {
        // Execute Loader create statements
        for (String statement : createStatements) {
            execSQL(statement);
        }
    }

    /**
     * AbsoluteStartTime & AbsoluteEndTime for Events
     */
    protected void upgradeToVersion23() {
        try {
            // Both ALTERs share one try, so if the first throws, AbsoluteEndTime is not attempted
            // in this step.
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN AbsoluteStartTime INTEGER");
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN AbsoluteEndTime INTEGER");
        } catch (Exception e) {
        }
    }

    /**
     * MapPinWebsite
     */
    protected void upgradeToVersion24() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN MapPinWebsite TEXT");
        } catch (Exception e) {
        }
    }

    /**
     * MapPinItemId & SubTypeId
     */
    protected void upgradeToVersion25() {
        try {
            execSQL("ALTER TABLE " + MapPinItemTypes.LOADER.getTableName() + " ADD COLUMN MapPinItemId INTEGER");
            execSQL("ALTER TABLE " + MapPinItemTypes.LOADER.getTableName() + " ADD COLUMN SubTypeId INTEGER");
        } catch (Exception e) {
        }
    }

    /**
     * Event Waitlisted
     */
    protected void upgradeToVersion26() {
        try {
            execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN Waitlisted INTEGER");
        } catch (Exception e) {
        }
    }

    /**
     * Push Tags
     */
    protected void upgradeToVersion28() {
        // Runs the full PushTag create string; the version 43 and 56 blocks run the same string
        // again inside try blocks that drop errors.
        execSQL(PushTag.LOADER.getSqlCreateString());
    }

    /**
     * Instagram & Facebook IDs for POIs
     */
    protected void upgradeToVersion29() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN Facebook TEXT");
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN Instagram TEXT");
        } catch (Exception e) {
        }
    }

    /**
     * ParkingType Colors
     */
    protected void upgradeToVersion30() {
        try {
            execSQL("ALTER TABLE " + ParkingTypes.LOADER.getTableName() + " ADD COLUMN ParkingTypeColor TEXT");
        } catch (Exception e) {
        }
    }

    protected void upgradeToVersion31() {
    }

    /**
     * Sponsor Images 2x
     */
    protected void upgradeToVersion32() {
        try {
            execSQL("ALTER TABLE " + Sponsors.LOADER.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
        } catch (Exception e) {
        }
    }

    /**
     * Artist Spotify Track Uri String
     */
    protected void upgradeToVersion33() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN SpotifyTrackUri TEXT");
        } catch (Exception e) {
        }
    }

    /**
     * Artist Instagram URL
     */
    protected void upgradeToVersion34() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN InstagramUrl TEXT");
        } catch (Exception e) {
        }
    }

    /**
     * Favorite boolean column for POIs
     */
    protected void upgradeToVersion35() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN IsFavorited BOOLEAN");
        } catch (Exception e) {
        }
    }

    /**
     * LikedTime & IsDirty for POIs
     */
    protected void upgradeToVersion37() {
        try {
            // LikedTime is added as TEXT and IsDirty as BOOLEAN; if LikedTime throws, IsDirty is
            // skipped as well.
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN LikedTime TEXT");
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN IsDirty BOOLEAN");
        } catch (Exception e) {
        }
    }

    /**
     * DeepLinkUrl column for News
     */
    protected void upgradeToVersion38() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN DeepLinkUrl TEXT");
        } catch (Exception e) {
            // This is the only step that prints a caught exception; the others drop theirs without
            // output.
            e.printStackTrace();
        }
    }

    /**
     * Url column for News
     */
    protected void upgradeToVersion46() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN Url TEXT");
        } catch (Exception e) {
        }
    }

    /**
     * DeviceType column for News
     */
    protected void upgradeToVersion47() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN DeviceType TEXT");
        } catch (Exception e) {
        }
    }

    @Override
    public int getVersion() {
        // Returns the constant, not a stored value, so it gives 56 whatever version the file on
        // disk has.
        return VERSION;
    }
}

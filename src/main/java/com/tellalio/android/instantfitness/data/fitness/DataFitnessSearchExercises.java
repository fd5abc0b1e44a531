/*
 * Reads exercise records and lookup lists for search and browse screens from the local SQLite
 * database, using queries run through Database.getReadableDatabase(). Rows become
 * DataFitnessSearchExercises objects through toObject, which looks columns up by name, so one
 * mapper serves query shapes that select different columns. The pipe-separated params text of each
 * exercise is then turned into DataParamDetail objects, built from the Database and each id, and
 * parseDescription fills steps. Grouped variants walk rows already sorted in SQL and start a new
 * group whenever the key changes, returning maps with "key" and "value" entries. Lookup methods
 * return String arrays whose slot order callers must follow, and some lists end with an added
 * entry carrying a negative id.
 */
package com.tellalio.android.instantfitness.data.fitness;

import android.database.Cursor;

import com.tellalio.android.instantfitness.data.Database;
import com.tellalio.android.instantfitness.global.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An exercise filled either by a loading constructor or, when empty, by toObject from a query
 * owned by another instance; the exercise fields it sets are inherited from DataFitnessExercise.
 */
public class DataFitnessSearchExercises extends DataFitnessExercise {
    /**
     * Copy of the primary key, kept in step with the parent's key by setPrimaryKey.
     */
    Integer exercise_id;

    /**
     * Loads one exercise by id. If no row matches, the object keeps its default field values and
     * steps stays unset.
     */
    public DataFitnessSearchExercises(Database DB, Integer primaryKey) {
        // The left join on fitness_videos can yield one row per video for the same exercise. Only
        // the first of those rows is read.
        String sql = "Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img as exercise_img,c.category_name,e.other_categories,e.difficulty,c.fitness_category_id,c.img as cat_img,fv.fitness_video_id from fitness_exercises e "
                + "join fitness_categories c "
                + "on c.fitness_category_id=e.primary_category "
                + " left join fitness_videos fv "
                + "on fv.fitness_exercise_id=e.exercise_id " + " where e.exercise_id=?";

        Cursor c = DB.getReadableDatabase().rawQuery(sql,
                new String[]{primaryKey.toString()});

        // An empty cursor leaves the object unpopulated rather than failing, so callers should
        // check a field such as exercise_name before use.
        if (c.getCount() > 0) {

            c.moveToFirst();

            toObject(c, this);
            if (params.length() > 0) {
                this.param_Details = new ArrayList<DataParamDetail>();
                // split takes a regular expression, so the pipe must be escaped; an unescaped "|"
                // would split between every character.
                String[] ps = params.split("\\|");
                for (String pm : ps) {
                    // Empty segments become detail id 0 so parseInt does not throw. For example
                    // "4||7" splits to "4", "", "7" and loads details 4, 0 and 7. A trailing pipe
                    // adds nothing, because split drops trailing empty strings.
                    if (pm.equalsIgnoreCase(""))
                        pm = "0";
                    Integer detailId = Integer.parseInt(pm);
                    this.param_Details.add(new DataParamDetail(DB, detailId));
                }
            }
            // Steps are built only after toObject has set exercise_desc and exercise_name, since
            // both are passed in.
            this.steps = parseDescription(this.exercise_desc,
                    this.exercise_name);
        }
        c.close();

    }


    /**
     * Same load as the one-argument constructor, but the inner joins through blaster_exercises and
     * blaster_series mean a row exists only if the exercise belongs to the given series. Otherwise
     * the object stays unpopulated.
     */
    public DataFitnessSearchExercises(Database DB, Integer primaryKey, Integer seriesID) {
        String sql = "Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img as exercise_img,c.category_name,e.other_categories,e.difficulty,c.fitness_category_id,c.img as cat_img,fv.fitness_video_id from fitness_exercises e "
                + "join fitness_categories c "
                + "on c.fitness_category_id=e.primary_category "
                + "join blaster_exercises be on e.exercise_id=be.exercise_id "
                + "join blaster_series bs on bs.blaster_series_id=be.blaster_series_id "
                + " left join fitness_videos fv "
                + "on fv.fitness_exercise_id=e.exercise_id " + " where e.exercise_id=? and bs.blaster_series_id=?";

        Cursor c = DB.getReadableDatabase().rawQuery(sql,
                new String[]{primaryKey.toString(), seriesID.toString()});

        if (c.getCount() > 0) {

            c.moveToFirst();

            toObject(c, this);
            if (params.length() > 0) {
                this.param_Details = new ArrayList<DataParamDetail>();
                String[] ps = params.split("\\|");
                for (String pm : ps) {
                    if (pm.equalsIgnoreCase(""))
                        pm = "0";
                    Integer detailId = Integer.parseInt(pm);
                    this.param_Details.add(new DataParamDetail(DB, detailId));
                }
            }
            this.steps = parseDescription(this.exercise_desc,
                    this.exercise_name);
        }
        c.close();

    }

    /**
     * Rebuilds steps from the current description and name. This lets objects filled by toObject
     * alone, without a parse step, get steps later.
     */
    public void generateSteps() {
        this.steps = parseDescription(this.exercise_desc,
                this.exercise_name);
    }

    public DataFitnessSearchExercises() {

    }

    @Override
    public void setPrimaryKey(Integer pk) {
        // The parent keeps its own key, and exercise_id is set after it so the two match.
        super.setPrimaryKey(pk);
        this.exercise_id = pk;
    }

    @Override
    public void setUUID(String UUID) {
        super.setUUID(UUID);
    }

    /**
     * Returns [name, id as text, image] for each category except the one named 'Custom', ordered
     * by id. A fixed "Custom Exercises" entry with id "-1" is then appended at the end.
     */
    public ArrayList<String[]> getAllCategories(Database DB) {
        String sql = "select category_name,fitness_category_id,img from fitness_categories where category_name <> 'Custom'  order by fitness_category_id";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
        ArrayList<String[]> returnValue = null;
        if (c.getCount() > 0) {
            returnValue = new ArrayList<String[]>();
        }

        while (c.moveToNext()) {
            String category = c.getString(0);
            // Concatenating with an empty string turns the integer id into text, so every slot of
            // the array is a String.
            String category_Id = c.getInt(1) + "";
            String catimg = c.getString(2);
            returnValue.add(new String[]{category, category_Id, catimg});
        }

        returnValue.add(new String[]{"Custom Exercises", "-1", "cat_custom.png"});
        c.close();
        return returnValue;

    }


    /**
     * With a positive blasterID, lists the exercises of that series. With zero or less, lists
     * exercises from every series. Both queries keep only the listed equipment ids and drop
     * exercises linked to equipment 14. Rows are ordered by equipment name, then by upper-cased
     * exercise name.
     */
    public ArrayList<DataFitnessSearchExercises> getAllExerciseBySeriesID(Database DB, Integer blasterID) {
        Cursor c;

        if (blasterID > 0) {
            // distinct collapses rows that differ only in columns not selected, such as an
            // exercise listed in several series when no series filter is applied. An exercise tied
            // to two of the allowed equipments still appears once for each. The literal -1 and ''
            // fill the slots where the grouped query selects series id and name.
            String sql = "Select distinct e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img," + "" +
                    "c.category_name,e.other_categories,e.difficulty,c.fitness_category_id,c.img,fv.fitness_video_id, " +
                    "-1,'',ep.equipment_id,ep.equipment_name  from fitness_exercises e " +
                    "join fitness_categories c on c.fitness_category_id=e.primary_category " +
                    "join blaster_exercises be on e.exercise_id=be.exercise_id " +
                    "join blaster_series bs on bs.blaster_series_id=be.blaster_series_id  " +
                    "inner join equipment_exercises ee on ee.exercise_id=e.exercise_id  " +
                    "inner join equipments ep on ep.equipment_id=ee.equipment_id and ep.equipment_id in (2,3,5,11)  " +
                    "left join fitness_videos fv on fv.fitness_exercise_id=e.exercise_id " +

                    "where be.blaster_series_id=? " +
                    "and e. exercise_id not in (select exercise_id from equipment_exercises where equipment_id=14) order by ep.equipment_name, upper(e.exercise_name)";
            c = DB.getReadableDatabase().rawQuery(sql, new String[]{blasterID.toString()});
        } else {
            String sql = "Select distinct e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img,c.category_name,e.other_categories,e.difficulty,c.fitness_category_id,c.img,fv.fitness_video_id," +
                    "-1,'' ," +
                    "ep.equipment_id,ep.equipment_name " +
                    " from fitness_exercises e " +
                    "join fitness_categories c on c.fitness_category_id=e.primary_category " +
                    "join blaster_exercises be on e.exercise_id=be.exercise_id " +
                    "join blaster_series bs on bs.blaster_series_id=be.blaster_series_id  " +
                    "inner join equipment_exercises ee on ee.exercise_id=e.exercise_id  " +
                    "inner join equipments ep on ep.equipment_id=ee.equipment_id  " +
                    "left join fitness_videos fv on fv.fitness_exercise_id=e.exercise_id " +
                    "where ep.equipment_id in (2,3,5,11) " +
                    "and e. exercise_id not in (select exercise_id from equipment_exercises where equipment_id=14) order by ep.equipment_name, upper(e.exercise_name)";
            // The query without a series filter has no placeholder, so the selection arguments are
            // null.
            c = DB.getReadableDatabase().rawQuery(sql, null);
        }

        ArrayList<DataFitnessSearchExercises> returnValue = new ArrayList<DataFitnessSearchExercises>();

        while (c.moveToNext()) {
            // Each row gets a fresh object, while the mapping is done by this instance's toObject.
            // Steps are not parsed here, so callers can use generateSteps.
            DataFitnessSearchExercises log = new DataFitnessSearchExercises();

            toObject(c, log);
            if (log.params.length() > 0) {
                log.param_Details = new ArrayList<DataParamDetail>();
                String[] ps = log.params.split("\\|");
                for (String pm : ps) {

                    Integer detailId = Integer.parseInt(pm);
                    log.param_Details.add(new DataParamDetail(DB, detailId));
                }
            }
            returnValue.add(log);
        }
        c.close();
        return returnValue;
    }


    /**
     * Returns [body part name, category name, category id, category image, body part id]. Note
     * that slots 1 and 2 swap the order the columns have in the query. Body parts are linked to a
     * category by category name rather than by id.
     */
    public ArrayList<String[]> getAllBodyParts(Database DB) {
        String sql = "SELECT fbp.body_part_name,fc.fitness_category_id,fc.category_name,fc.img,fbp.body_part_id " +
                "FROM fitness_body_part fbp " +
                " join fitness_category_body_part fcbp on fbp.body_part_category=fcbp.category_body_part_id " +
                " join fitness_categories fc on fcbp.category_name=fc.category_name order by fbp.body_part_name";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
        ArrayList<String[]> returnValue = new ArrayList<String[]>();

        while (c.moveToNext()) {
            String bodyPart = c.getString(0);
            String category = c.getString(2);
            String category_Id = c.getInt(1) + "";
            String catimg = c.getString(3) + "";
            String body_part_id=c.getInt(4)+"";
            returnValue.add(new String[]{bodyPart, category, category_Id, catimg,body_part_id});
        }
        c.close();
        return returnValue;

    }


    /**
     * Runs one exercise-loading constructor per matching row, so each result costs its own query
     * plus one DataParamDetail per param.
     */
    public ArrayList<DataFitnessExercise> getPrimaryMuscleExercise(Integer primaryMuscleId, Database DB) {
        String sql = "Select fitness_exercise_id from fitness_exercise_muscle where primary_muscle_id=?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql,
                new String[]{primaryMuscleId.toString()});
        ArrayList<DataFitnessExercise> returnValue = new ArrayList<DataFitnessExercise>();


        while (c.moveToNext()) {
            DataFitnessSearchExercises log = new DataFitnessSearchExercises(DB, new Integer(c.getInt(0)));

            returnValue.add(log);
        }

        c.close();

        return returnValue;
    }


    public Integer getPrimaryExerciseCount(Integer primaryMuscleId, Database DB) {
        // A count query returns a single row even when no rows match. The else branch covers a
        // cursor with no first row.
        String sql = "Select count(fitness_exercise_id) from fitness_exercise_muscle where primary_muscle_id=?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql,
                new String[]{primaryMuscleId.toString()});

        // The finally block closes the cursor on both return paths.
        try {
            if (c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return 0;
            }
        } finally {
            c.close();
        }

    }


    /**
     * other_muscle_id holds a comma-separated list of ids. The LIKE pattern picks candidates, and
     * the loop keeps only rows whose list holds the id exactly.
     */
    public ArrayList<DataFitnessExercise> getOtherMuscleExercise(Integer otherMuscleId, Database DB) {
        String sql = "Select fitness_exercise_id,other_muscle_id from fitness_exercise_muscle where other_muscle_id like '%" + otherMuscleId.toString() + "%'";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
        ArrayList<DataFitnessExercise> returnValue = new ArrayList<DataFitnessExercise>();


        while (c.moveToNext()) {

            // For id 3, the text "13,30" passes LIKE but splits to "13" and "30", so it is
            // rejected; "1,3" is accepted. Items are not trimmed, so "1, 3" yields " 3", which
            // does not match.
            String[] x = c.getString(1).split(",");

            List<String> otherMuscles = Arrays.asList(x);

            // the LIKE match is loose, so confirm the exact id in the list
            if (otherMuscles.contains(otherMuscleId.toString())) {
                DataFitnessSearchExercises log = new DataFitnessSearchExercises(DB, new Integer(c.getInt(0)));

                returnValue.add(log);
            }
        }

        c.close();

        return returnValue;
    }


    /**
     * For each muscle row, adds up to two strings: the comma-joined body part names for the
     * primary ids, then those for the other ids. A null or empty side adds nothing, so a position
     * in the list does not reliably say which side it came from.
     */
    public ArrayList<String> getPrimarySecondaryMuscle(Integer exerciseId, Database DB) {
        String sql = "Select primary_muscle_id,other_muscle_id from fitness_exercise_muscle where fitness_exercise_id=?";
        Cursor c = DB.getReadableDatabase().rawQuery(sql,
                new String[]{exerciseId.toString()});
        ArrayList<String> categories = new ArrayList<String>();

        while (c.moveToNext()) {
            String Pmuscle = c.getString(0);
            String Smuscle = c.getString(1);
            if (Pmuscle != null && Pmuscle.length() > 0) {
                ArrayList<String> PAmuscle = getBodyPartOnMuscleId(Pmuscle, DB);
                categories.add(Globals.getInstance().join(PAmuscle, ","));

            }
            if (Smuscle != null && Smuscle.length() > 0) {
                ArrayList<String> SAmuscle = getBodyPartOnMuscleId(Smuscle, DB);
                categories.add(Globals.getInstance().join(SAmuscle, ","));
            }

        }
        c.close();
        return categories;
    }


    /**
     * Muscle ids are used directly as body_part_id values. The ids are chained with OR, so "1,4"
     * builds the condition "body_part_id=1 or body_part_id=4".
     */
    public ArrayList<String> getBodyPartOnMuscleId(String muscleId, Database DB) {

        String[] muscles = muscleId.split(",");
        String query = "Select body_part_name from fitness_body_part where ";

        for (int i = 0; i < muscles.length; i++) {
            if (i > 0)
                query += " or ";
            query += " body_part_id=" + muscles[i];
        }


        // Names come back in table order, not in the order of the ids given. An id repeated in the
        // input still yields its row only once.
        Cursor c = DB.getReadableDatabase().rawQuery(query, null);
        ArrayList<String> categories = new ArrayList<String>();

        while (c.moveToNext()) {
            categories.add(c.getString(0));
        }

        c.close();

        return categories;
    }



    /**
     * Same category list as getAllCategories, but it ends with an "Exercises By Muscle" entry
     * whose id is "-2", in place of the custom entry.
     */
    public ArrayList<String[]> getAllCategoriesWithoutCustom(Database DB) {
        String sql = "select category_name,fitness_category_id,img from fitness_categories where category_name <> 'Custom'  order by fitness_category_id";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
        ArrayList<String[]> returnValue = null;
        if (c.getCount() > 0) {
            returnValue = new ArrayList<String[]>();
        }

        while (c.moveToNext()) {
            String category = c.getString(0);
            String category_Id = c.getInt(1) + "";
            String catimg = c.getString(2);
            returnValue.add(new String[]{category, category_Id, catimg});
        }
        c.close();

        returnValue.add(new String[]{"Exercises By Muscle", "-2", "Muscle.png"});

        return returnValue;

    }

    /**
     * Returns [series name, series id as text] for every blaster series, ordered by id.
     */
    public ArrayList<String[]> getAllSeries(Database DB) {
        String sql = "select blaster_name,blaster_series_id from blaster_series order by blaster_series_id";
        Cursor c = DB.getReadableDatabase().rawQuery(sql, null);
        ArrayList<String[]> returnValue = null;
        if (c.getCount() > 0) {
            returnValue = new ArrayList<String[]>();
        }

        while (c.moveToNext()) {
            String category = c.getString(0);
            String category_Id = c.getInt(1) + "";

            returnValue.add(new String[]{category, category_Id});
        }

        c.close();
        return returnValue;

    }


    /**
     * Groups exercises by equipment name, using the same filters as getAllExerciseBySeriesID. This
     * query also selects the series id and name, so toObject fills blaster_series_id and
     * blaster_name. There is no distinct here, so an exercise can repeat, once per series it is in
     * and once per video row.
     */
    public ArrayList<Map<String, Object>> getExerciseGroupByBlasterSeries(Integer blasterID, Database DB) {
        String sql;

        if (blasterID > 0)
            sql = "Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img," +
                    "c.category_name," +
                    "e.other_categories,e.difficulty,c.fitness_category_id,c.img,fv.fitness_video_id, " +
                    "bs.blaster_series_id,bs.blaster_name,ep.equipment_id,ep.equipment_name " +
                    "from fitness_exercises e " +
                    "join fitness_categories c on c.fitness_category_id=e.primary_category " +
                    "join blaster_exercises be on e.exercise_id=be.exercise_id " +
                    "join blaster_series bs on bs.blaster_series_id=be.blaster_series_id  " +
                    "inner join equipment_exercises ee on ee.exercise_id=e.exercise_id  " +
                    "inner join equipments ep on ep.equipment_id=ee.equipment_id and ep.equipment_id in (2,3,5,11)  " +
                    "left join fitness_videos fv on fv.fitness_exercise_id=e.exercise_id " +
                    "where be.blaster_series_id=? " +
                    " and e. exercise_id not in (select exercise_id from equipment_exercises where equipment_id=14) order by ep.equipment_name, upper(e.exercise_name)";
        else
            sql = "Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img," +
                    "c.category_name," +
                    "e.other_categories,e.difficulty,c.fitness_category_id,c.img,fv.fitness_video_id, " +
                    "bs.blaster_series_id,bs.blaster_name," +
                    "ep.equipment_id,ep.equipment_name " +
                    "from fitness_exercises e " +
                    "join fitness_categories c on c.fitness_category_id=e.primary_category " +
                    "join blaster_exercises be on e.exercise_id=be.exercise_id " +
                    "join blaster_series bs on bs.blaster_series_id=be.blaster_series_id  " +
                    "inner join equipment_exercises ee on ee.exercise_id=e.exercise_id  " +
                    "inner join equipments ep on ep.equipment_id=ee.equipment_id " +
                    " left join fitness_videos fv on fv.fitness_exercise_id=e.exercise_id  " +
                    "where ep.equipment_id in (2,3,5,11) " +
                    "and e. exercise_id not in (select exercise_id from equipment_exercises where equipment_id=14) order by ep.equipment_name, upper(e.exercise_name)";

        // A selection argument is passed only when the series-filtered SQL, which has a
        // placeholder, was chosen.
        Cursor c = DB.getReadableDatabase().rawQuery(sql,
                blasterID > 0 ? new String[]{blasterID.toString()} : null);

        ArrayList<Map<String, Object>> returnValue = null;
        if (c.getCount() > 0) {
            returnValue = new ArrayList<Map<String, Object>>();
        }


        // rows are ordered by equipment name; consecutive rows with the same name form one group
        ArrayList<DataFitnessExercise> sortedCats = new ArrayList<DataFitnessExercise>();
        String key;
        String pKey = "";

        while (c.moveToNext()) {
            DataFitnessSearchExercises log = new DataFitnessSearchExercises();

            toObject(c, log);

            if (log.params != null && log.params.length() > 0) {
                log.param_Details = new ArrayList<DataParamDetail>();
                // Replacing '|' with ':' and then splitting on ':' treats both characters as
                // separators, and needs no regex escaping. For example "4|7:9" loads details 4, 7
                // and 9.
                String par = log.params.replace('|', ':');
                String[] ps = par.split(":");
                for (String pm : ps) {

                    Integer detailId = Integer.parseInt(pm);
                    log.param_Details.add(new DataParamDetail(DB, detailId));
                }
            }
            log.steps = parseDescription(log.exercise_desc, log.exercise_name);
            key = log.equipment_name;
            // On the first row the previous key is seeded with the current one, so the first
            // exercise opens a group instead of flushing an empty one.
            if (c.isFirst())
                pKey = key;

            if (key.equalsIgnoreCase(pKey)) {
                sortedCats.add(log);
            } else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("key", pKey);
                data.put("value", sortedCats);
                returnValue.add(data);
                sortedCats = new ArrayList<DataFitnessExercise>();
                sortedCats.add(log);
            }
            // Keys are compared ignoring case, and the group is stored under the key of its last
            // row.
            pKey = key;
        }

        // The loop writes a group only when the key changes, so the last group is added here. With
        // no rows, nothing is added.
        if (c.getCount() > 0) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("key", pKey);
            data.put("value", sortedCats);
            returnValue.add(data);

        }
        c.close();

        return returnValue;
    }


    /**
     * Groups all exercises outside categories 7 and 8 by the first character of their name.
     * Sorting by upper-cased name keeps names with a leading letter in either case next to each
     * other.
     */
    public ArrayList<Map<String, Object>> getExerciseGrouppedAlphabetically(Database DB) {
        // The catImg alias is the name toObject reads for category_image. The other queries alias
        // or name the image column differently, so category_image is filled only here or where it
        // is set by hand.
        String sql = "Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img,"
                + "c.category_name,e.other_categories,e.difficulty,c.fitness_category_id,c.img as catImg,fv.fitness_video_id from fitness_exercises e "
                + "join fitness_categories c "
                + " on c.fitness_category_id=e.primary_category "
                + "left join fitness_videos fv " + "on fv.fitness_exercise_id=e.exercise_id "
                + "  where c.fitness_category_id not in (7,8) "
                + " order by upper(e.exercise_name)";

        Cursor c = DB.getReadableDatabase().rawQuery(sql, null);

        ArrayList<Map<String, Object>> returnValue = null;
        if (c.getCount() > 0) {
            returnValue = new ArrayList<Map<String, Object>>();
        }
        ArrayList<DataFitnessExercise> sortedCats = new ArrayList<DataFitnessExercise>();
        String key;
        String pKey = "";
        while (c.moveToNext()) {
            DataFitnessSearchExercises log = new DataFitnessSearchExercises();

            toObject(c, log);
            if (log.params != null && log.params.length() > 0) {
                log.param_Details = new ArrayList<DataParamDetail>();
                String par = log.params.replace('|', ':');
                String[] ps = par.split(":");
                for (String pm : ps) {

                    Integer detailId = Integer.parseInt(pm);
                    log.param_Details.add(new DataParamDetail(DB, detailId));
                }
            }
            log.steps = parseDescription(log.exercise_desc,
                    log.exercise_name);

            // Keys compare ignoring case, so "apple" and "Arm" share one group. Because pKey is
            // reset on every row, that group is stored under "A", taken from "Arm", the last row
            // in it.
            key = log.exercise_name.substring(0, 1);
            if (c.isFirst())
                pKey = key;

            if (key.equalsIgnoreCase(pKey)) {
                sortedCats.add(log);
            } else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("key", pKey);
                data.put("value", sortedCats);
                returnValue.add(data);
                sortedCats = new ArrayList<DataFitnessExercise>();
                sortedCats.add(log);
            }
            pKey = key;
        }

        if (c.getCount() > 0) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("key", pKey);
            data.put("value", sortedCats);
            returnValue.add(data);

        }
        c.close();

        return returnValue;

    }


    /**
     * "Uncategorized", in any letter case, returns every exercise with no category filter. Any
     * other value must equal a category name exactly.
     */
    public ArrayList<DataFitnessSearchExercises> getExerciseOnCategory(
            String category, Database DB) {
        String sql;
        if (category.equalsIgnoreCase("Uncategorized"))
            sql = "Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img as exercise_img,c.category_name,e.other_categories,e.difficulty,c.fitness_category_id,c.img as cat_img,fv.fitness_video_id from fitness_exercises e "
                    + "join fitness_categories c "
                    + "on c.fitness_category_id=e.primary_category "
                    + "left join fitness_videos fv "
                    + "on fv.fitness_exercise_id=e.exercise_id "
                    + " order by upper(c.category_name)";
        else
            sql = "Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img as exercise_img,c.category_name,e.other_categories,e.difficulty,c.fitness_category_id,c.img,fv.fitness_video_id from fitness_exercises e "
                    + "join fitness_categories c "
                    + "on c.fitness_category_id=e.primary_category "
                    + "left join fitness_videos fv "
                    + "on fv.fitness_exercise_id=e.exercise_id "
                    + " where c.category_name=?  "
                    + " order by upper(c.category_name)";

        Cursor c = DB.getReadableDatabase().rawQuery(sql,
                category.equalsIgnoreCase("Uncategorized") ? null : new String[]{category});

        ArrayList<DataFitnessSearchExercises> returnValue = null;
        if (c.getCount() > 0) {
            returnValue = new ArrayList<DataFitnessSearchExercises>();
        }

        while (c.moveToNext()) {
            DataFitnessSearchExercises log = new DataFitnessSearchExercises();

            toObject(c, log);
            if (log.params.length() > 0) {
                log.param_Details = new ArrayList<DataParamDetail>();
                String[] ps = log.params.split("\\|");
                for (String pm : ps) {

                    Integer detailId = Integer.parseInt(pm);
                    log.param_Details.add(new DataParamDetail(DB, detailId));
                }
            }
            log.steps = parseDescription(log.exercise_desc,
                    log.exercise_name);

            returnValue.add(log);
        }
        c.close();
        return returnValue;

    }


    /**
     * This query has no category join, so the caller's id, name and image are stamped onto each
     * result. An exercise is selected when the id is its primary category or appears in
     * other_categories as a whole number, not as part of a longer one.
     */
    public ArrayList<DataFitnessSearchExercises> getExerciseOnCategoryId(
            Integer categoryId, String categoryName, String categoryImage,
            Database DB) {
        String sql = "Select exercise_id,exercise_name,exercise_desc,params,img as exercise_img,other_categories,difficulty,fv.fitness_video_id "
                + " from fitness_exercises "
                + "left join fitness_videos fv "
                + "on fv.fitness_exercise_id=fitness_exercises.exercise_id "
                + " where (primary_category=? or ' '||other_categories||' ' glob ?) "
                + " order by upper(exercise_name)";

        // Padding other_categories with spaces lets an id at the start or end of the list match.
        // For id 3, " 1 3 " matches "*[^0-9]3[^0-9]*", but " 13 " does not, because the character
        // before 3 is a digit. If other_categories is NULL, the concatenation is NULL, so only
        // primary_category can match.
        Cursor c = DB.getReadableDatabase().rawQuery(sql,
                new String[]{categoryId.toString(), "*[^0-9]" + categoryId + "[^0-9]*"});

        ArrayList<DataFitnessSearchExercises> returnValue = null;
        if (c.getCount() > 0) {
            returnValue = new ArrayList<DataFitnessSearchExercises>();
        }

        while (c.moveToNext()) {
            DataFitnessSearchExercises log = new DataFitnessSearchExercises();
            this.toObject(c, log);
            // These fields are set after toObject because the query selects no category columns,
            // so toObject leaves them untouched.
            log.category_id = categoryId;
            log.category_image = categoryImage;
            log.primary_category = categoryName;
            if (log.params.length() > 0) {
                log.param_Details = new ArrayList<DataParamDetail>();
                String[] ps = log.params.split("\\|");
                for (String pm : ps) {

                    Integer detailId = Integer.parseInt(pm);
                    log.param_Details.add(new DataParamDetail(DB, detailId));
                }
            }
            log.steps = parseDescription(log.exercise_desc,
                    log.exercise_name);
            returnValue.add(log);
        }
        c.close();
        return returnValue;
    }


    /**
     * Same selection as getExerciseOnCategoryId, grouped by the first letter of the name in the
     * same way as getExerciseGrouppedAlphabetically, with the caller's category id, name and image
     * stamped onto each exercise.
     */
    public ArrayList<Map<String, Object>> getExerciseOnCategoryIdGrouppedAlphabetically(
            Integer categoryId, String categoryName, String categoryImage,
            Database DB) {

        String sql = "Select exercise_id,exercise_name,exercise_desc,params,img as exercise_img,other_categories,difficulty,fv.fitness_video_id "
                + " from  fitness_exercises "
                + "left join fitness_videos fv "
                + "on fv.fitness_exercise_id=fitness_exercises.exercise_id "
                + " where (primary_category=? or ' '||other_categories||' ' glob ?) "
                + " order by upper(exercise_name)";

        Cursor c = DB.getReadableDatabase().rawQuery(
                sql,
                new String[]{categoryId.toString(),
                        "*[^0-9]" + categoryId + "[^0-9]*"});

        ArrayList<Map<String, Object>> returnValue = null;
        if (c.getCount() > 0) {
            returnValue = new ArrayList<Map<String, Object>>();
        }
        ArrayList<DataFitnessExercise> sortedCats = new ArrayList<DataFitnessExercise>();
        String key;
        String pKey = "";
        while (c.moveToNext()) {
            DataFitnessSearchExercises log = new DataFitnessSearchExercises();

            toObject(c, log);
            // These fields are stamped after mapping, because this query has no category join for
            // toObject to read from.
            log.category_id = categoryId;
            log.category_image = categoryImage;
            log.primary_category = categoryName;
            if (log.params != null && log.params.length() > 0) {
                log.param_Details = new ArrayList<DataParamDetail>();
                String par = log.params.replace('|', ':');
                String[] ps = par.split(":");
                for (String pm : ps) {

                    Integer detailId = Integer.parseInt(pm);
                    log.param_Details.add(new DataParamDetail(DB, detailId));
                }
            }
            log.steps = parseDescription(log.exercise_desc,
                    log.exercise_name);

            key = log.exercise_name.substring(0, 1);
            if (c.isFirst())
                pKey = key;

            if (key.equalsIgnoreCase(pKey)) {
                sortedCats.add(log);
            } else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("key", pKey);
                data.put("value", sortedCats);
                returnValue.add(data);
                sortedCats = new ArrayList<DataFitnessExercise>();
                sortedCats.add(log);
            }
            pKey = key;
        }
        if (c.getCount() > 0) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("key", pKey);
            data.put("value", sortedCats);
            returnValue.add(data);

        }
        c.close();

        return returnValue;

    }


    /**
     * Copies the current cursor row into the given object. Columns that only some queries select
     * are checked with cIndex first, so a missing one leaves its field unchanged. Name,
     * description, params, other_categories and difficulty are read unchecked, and every query
     * here selects them.
     */
    public void toObject(Cursor c, DataFitnessSearchExercises object) {


        if (cIndex(c, "exercise_id") > -1) {
            // Sets the key through setPrimaryKey so that both the parent key and exercise_id get
            // the value.
            object.setPrimaryKey(c.getInt(cIndex(c, "exercise_id")));
        }
        object.exercise_name = c.getString(cIndex(c, "exercise_name"));
        object.exercise_desc = c.getString(cIndex(c, "exercise_desc"));
        object.params = c.getString(cIndex(c, "params"));
        // The thumbnail is built from the exercise name, not from the img column. For example
        // "Push Up" gives "thumb-Push Up-a.jpg".
        object.img = "thumb-"
                + c.getString(cIndex(c, "exercise_name")) + "-a.jpg";
        if (cIndex(c, "fitness_category_id") > -1) {
            object.category_id = c.getInt(cIndex(c, "fitness_category_id"));
        }
        if (cIndex(c, "category_name") > -1) {
            object.primary_category = c.getString(cIndex(c, "category_name"));
        }
        object.other_categories = c.getString(cIndex(c, "other_categories"));
        // NULL becomes an empty string, so later string handling of other_categories needs no null
        // check.
        if (object.other_categories == null)
            object.other_categories = "";
        object.difficulty = c.getString(cIndex(c, "difficulty"));

        if (cIndex(c, "fitness_category_id") > -1) {
            object.category_id = c.getInt(cIndex(c, "fitness_category_id"));
        }
        if (cIndex(c, "catImg") > -1) {
            object.category_image = c.getString(cIndex(c, "catImg"));
        }

        // The video column comes from a left join, so it can be NULL for exercises that have no
        // video.
        if (cIndex(c, "fitness_video_id") > -1)
            object.exercise_video_id = c.getInt(cIndex(c, "fitness_video_id"));


        // Only the grouped-by-series query selects these two named columns. The literal
        // placeholders in getAllExerciseBySeriesID do not carry these names.
        if(cIndex(c,"blaster_series_id")>-1){
            object.blaster_series_id =c.getInt(cIndex(c,"blaster_series_id"));
        }

        if(cIndex(c,"blaster_name")>-1){
            object.blaster_name =c.getString(cIndex(c,"blaster_name"));
        }

        if(cIndex(c,"equipment_id")>-1){
            object.equipment_id =c.getInt(cIndex(c,"equipment_id"));
        }

        if(cIndex(c,"equipment_name")>-1){
            object.equipment_name =c.getString(cIndex(c,"equipment_name"));
        }

    }

}

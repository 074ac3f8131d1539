/*
 * Reads and writes SubCategory rows through an OrmLite DAO obtained from the shared
 * DataBaseHelper. Callers can look up a category name by id, count stored categories, and save a
 * downloaded list by updating rows that exist and creating the rest. SQL errors are printed and
 * turned into default results rather than thrown.
 */
package com.yahoo.hkdeals.dao;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.pelsanex.toolkit.Lg;

import com.j256.ormlite.dao.Dao;
import com.yahoo.hkdeals.db.DataBaseHelper;
import com.yahoo.hkdeals.model.response.SubCategory;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 基礎數據表格
 *
 */
public class BaseDataDao {
    private Dao subCategoryDao;
    private DataBaseHelper dataBaseHelper;

    public BaseDataDao(Context context)  {
        try {
            // The app's versionCode serves as the database version, and only the first helper
            // creation in the process fixes it.
            dataBaseHelper = DataBaseHelper.getHelper(context,context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode);
            subCategoryDao = dataBaseHelper.getDao(SubCategory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 根據id查找對應的類別名稱
     */
    public String getNameById(String id) {

        try {
            // Only the first match's name is returned; no match or a SQL error yields an empty
            // string.
            List<SubCategory> subCategorys = subCategoryDao.queryBuilder().where().eq("id", id).query();
            if (CollectionUtils.isNotEmpty(subCategorys)) {
                Lg.print("webber","name"+subCategorys.get(0).name);
                return subCategorys.get(0).name;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 取得類別的信息
     */
    public int queryCategory() {
        try {

            // Counts by loading every row; returns 0 on a SQL error.
            List<SubCategory> subCategorys = subCategoryDao.queryBuilder().query();
            return subCategorys.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void saveAllCategory(List<SubCategory> subCategories) {

        if (subCategories == null)
            return;
        try {
            for (int i = 0, length = subCategories.size(); i < length; i++) {
                SubCategory subCategory = subCategories.get(i);
                String id = String.valueOf(subCategory.id);
                // queryRaw returns each row as a String array, so the count is read from column 0
                // of row 0; e.g. an existing id 5 gives 1 and takes the update branch, a new id
                // gives 0 and is created.
                long count =  Integer.parseInt(((String[]) subCategoryDao.queryRaw("select count(*) from tb_category where id = ?", id).getResults().get(0))[0]);
                if (count > 0)
                    subCategoryDao.executeRaw("update tb_category set id = ?,name = ?,parentId = ? where id = ?",
                            id, String.valueOf(subCategory.name), String.valueOf(subCategory.parentId), id);
                else//新增
                    subCategoryDao.create(subCategory);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

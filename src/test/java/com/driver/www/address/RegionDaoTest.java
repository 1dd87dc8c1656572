/*
 * Robolectric test of RegionDao reading region.db: provinces first, then the cities under a
 * province's id, then the districts under a city's id. Names are compared in the order the DAO
 * returns them. The helpers turn a region list into a name list and look a region up by name.
 */
package com.driver.www.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** region.db through RegionDao: provinces, the cities of a province, the districts of a city. */
@RunWith(RobolectricTestRunner.class)
public class RegionDaoTest {

    private static List<String> names(List<RegionModel> regions) {
        List<String> names = new ArrayList<>();
        for (RegionModel r : regions) {
            names.add(r.getName());
        }
        return names;
    }

    private static RegionModel find(List<RegionModel> regions, String name) {
        // indexOf gives -1 for a missing name, so get throws and the test fails at the lookup
        // rather than at a later assertion.
        return regions.get(names(regions).indexOf(name));
    }

    @Test
    public void provincesCitiesAndDistricts() {
        // No main screen has copied the database yet: the DAO installs it itself.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("region.db").exists());
        RegionDao dao = new RegionDao(RuntimeEnvironment.getApplication());
        List<RegionModel> provinces = dao.loadProvinceList();
        assertTrue(names(provinces).containsAll(List.of("北京市", "广东省", "浙江省", "四川省")));
        assertFalse(names(provinces).contains("全国"));
        assertFalse(names(provinces).contains("深圳市"));

        List<RegionModel> cities = dao.loadCityList(find(provinces, "广东省").getId());
        assertEquals(List.of("广州市", "深圳市", "佛山市"), names(cities));
        // A province-level city returns itself as its only city.
        assertEquals(List.of("北京市"), names(dao.loadCityList(find(provinces, "北京市").getId())));

        List<String> districts = names(dao.loadAreaList(find(cities, "深圳市").getId()));
        assertEquals(List.of("福田区", "罗湖区", "南山区", "宝安区", "龙岗区"), districts);
        // A district has no children, so loading areas under its id gives an empty list.
        assertTrue(dao.loadAreaList(find(dao.loadAreaList(find(cities, "深圳市").getId()), "南山区").getId()).isEmpty());
    }
}

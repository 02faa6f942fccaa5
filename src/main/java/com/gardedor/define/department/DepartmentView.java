/*
 * Callback that receives department results with a status code and message.
 */
package com.gardedor.define.department;

import com.gardedor.define.bean.Department;

import java.util.List;

public interface DepartmentView {
    void showDepartments(int code, String msg, List<Department> departments);
}

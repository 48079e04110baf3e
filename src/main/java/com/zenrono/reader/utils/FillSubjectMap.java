/*
 * Fills a caller-supplied map from subject names to drawable resource ids, looked up by resource
 * name at run time. Each subject gets two entries: the plain name holds the regular drawable, and
 * the name with a _50 suffix holds the drawable whose name ends in _50.
 */
package com.zenrono.reader.utils;

import android.content.Context;

import java.util.Map;

public class FillSubjectMap {
	/**
	 * The map is modified in place, and keys already present are overwritten. Keys are exact,
	 * case-sensitive subject strings such as Fixed Income.
	 */
	public static void fillSubjectDrawableMap(Context context , Map<String, Integer> subjectDrawableMap)
	{
		// getIdentifier resolves the drawable in the app's own package and returns 0 when no
		// resource has that name, so a missing icon is stored as 0 rather than skipped.
		int investmentIconId = context.getResources().getIdentifier("drawable/investment_icon", null, context.getPackageName());
		int investmentIcon50Id = context.getResources().getIdentifier("drawable/investment_icon_50", null, context.getPackageName());
		// The second key appends _50 to the subject name, so Alternative Investment_50 holds the
		// id of investment_icon_50.
		subjectDrawableMap.put("Alternative Investment", investmentIconId);
		subjectDrawableMap.put("Alternative Investment_50", investmentIcon50Id);
		
		// Economics is the only subject whose drawable names do not end in _icon like the others.
		int economicsIconId = context.getResources().getIdentifier("drawable/meritnation_economics", null, context.getPackageName());
		int economicsIcon50Id = context.getResources().getIdentifier("drawable/meritnation_economics_50", null, context.getPackageName());
		subjectDrawableMap.put("Economics", economicsIconId);
		subjectDrawableMap.put("Economics_50", economicsIcon50Id);

		int portfolioManagementIconId = context.getResources().getIdentifier("drawable/portfolio_management_icon", null, context.getPackageName());
		int portfolioManagementIcon50Id = context.getResources().getIdentifier("drawable/portfolio_management_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Portfolio Management", portfolioManagementIconId);
		subjectDrawableMap.put("Portfolio Management_50", portfolioManagementIcon50Id);

		// Drawable names can differ from the subject keys; for example, Quantitative Aptitude maps
		// to qa_icon, so renaming a drawable means updating its name string here.
		int qaIconId = context.getResources().getIdentifier("drawable/qa_icon", null, context.getPackageName());
		int qaIcon50Id = context.getResources().getIdentifier("drawable/qa_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Quantitative Aptitude", qaIconId);
		subjectDrawableMap.put("Quantitative Aptitude_50", qaIcon50Id);

		int financialReportsIconId = context.getResources().getIdentifier("drawable/financial_reports_icon", null, context.getPackageName());
		int financialReportsIcon50Id = context.getResources().getIdentifier("drawable/financial_reports_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Financial Reporting and Analysis", financialReportsIconId);
		subjectDrawableMap.put("Financial Reporting and Analysis_50", financialReportsIcon50Id);

		int corporateFinanceIconId = context.getResources().getIdentifier("drawable/corporate_finance_icon", null, context.getPackageName());
		int corporateFinanceIcon50Id = context.getResources().getIdentifier("drawable/corporate_finance_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Corporate Finance", corporateFinanceIconId);
		subjectDrawableMap.put("Corporate Finance_50", corporateFinanceIcon50Id);

		int derivativesIconId = context.getResources().getIdentifier("drawable/derivatives_icon", null, context.getPackageName());
		int derivativesIcon50Id = context.getResources().getIdentifier("drawable/derivatives_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Derivatives", derivativesIconId);
		subjectDrawableMap.put("Derivatives_50", derivativesIcon50Id);

		int ethicsIconId = context.getResources().getIdentifier("drawable/ethics_icon", null, context.getPackageName());
		int ethicsIcon50Id = context.getResources().getIdentifier("drawable/ethics_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Ethics", ethicsIconId);
		subjectDrawableMap.put("Ethics_50", ethicsIcon50Id);

		int equityIconId = context.getResources().getIdentifier("drawable/equity_icon", null, context.getPackageName());
		int equityIcon50Id = context.getResources().getIdentifier("drawable/equity_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Equity Investment", equityIconId);
		subjectDrawableMap.put("Equity Investment_50", equityIcon50Id);

		// Ten subjects are registered in all, so the map gains twenty keys when none were already
		// present.
		int fixedIncomeIconId = context.getResources().getIdentifier("drawable/fixed_income_icon", null, context.getPackageName());
		int fixedIncomeIcon50Id = context.getResources().getIdentifier("drawable/fixed_income_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Fixed Income", fixedIncomeIconId);
		subjectDrawableMap.put("Fixed Income_50", fixedIncomeIcon50Id);


	}
}

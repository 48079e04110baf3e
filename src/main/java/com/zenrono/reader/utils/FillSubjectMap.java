package com.zenrono.reader.utils;

import android.content.Context;

import java.util.Map;

public class FillSubjectMap {
	/**
	 * Maps each subject name to its drawable ID, and the same name with "_50" appended to the
	 * "_50" drawable. Keys are exact and case-sensitive, and an existing key in the map is
	 * overwritten.
	 */
	public static void fillSubjectDrawableMap(Context context , Map<String, Integer> subjectDrawableMap)
	{
		// getIdentifier returns 0 when no drawable has that name, so a renamed or missing icon is
		// stored as 0 without any error. The "drawable/" prefix supplies the resource type, which
		// is why the type argument is null. Passing the app's package name resolves the drawable
		// in the app's own resources.
		int iconId = context.getResources().getIdentifier("drawable/investment_icon", null, context.getPackageName());
		int _50iconId = context.getResources().getIdentifier("drawable/investment_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Alternative Investment", iconId);
		subjectDrawableMap.put("Alternative Investment_50", _50iconId);
		
		int _iconId = context.getResources().getIdentifier("drawable/meritnation_economics", null, context.getPackageName());
		int _50_iconId = context.getResources().getIdentifier("drawable/meritnation_economics_50", null, context.getPackageName());
		subjectDrawableMap.put("Economics", _iconId);
		subjectDrawableMap.put("Economics_50", _50_iconId);

		int __iconId = context.getResources().getIdentifier("drawable/portfolio_management_icon", null, context.getPackageName());
		int __50_iconId = context.getResources().getIdentifier("drawable/portfolio_management_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Portfolio Management", __iconId);
		subjectDrawableMap.put("Portfolio Management_50", __50_iconId);

		int ___iconId = context.getResources().getIdentifier("drawable/qa_icon", null, context.getPackageName());
		int ___50_iconId = context.getResources().getIdentifier("drawable/qa_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Quantitative Aptitude", ___iconId);
		subjectDrawableMap.put("Quantitative Aptitude_50", ___50_iconId);

		int ____iconId = context.getResources().getIdentifier("drawable/financial_reports_icon", null, context.getPackageName());
		int ____50_iconId = context.getResources().getIdentifier("drawable/financial_reports_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Financial Reporting and Analysis", ____iconId);
		subjectDrawableMap.put("Financial Reporting and Analysis_50", ____50_iconId);

		int _____iconId = context.getResources().getIdentifier("drawable/corporate_finance_icon", null, context.getPackageName());
		int _____50_iconId = context.getResources().getIdentifier("drawable/corporate_finance_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Corporate Finance", _____iconId);
		subjectDrawableMap.put("Corporate Finance_50", _____50_iconId);

		int ______iconId = context.getResources().getIdentifier("drawable/derivatives_icon", null, context.getPackageName());
		int ______50_iconId = context.getResources().getIdentifier("drawable/derivatives_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Derivatives", ______iconId);
		subjectDrawableMap.put("Derivatives_50", ______50_iconId);

		int _______iconId = context.getResources().getIdentifier("drawable/ethics_icon", null, context.getPackageName());
		int _______50_iconId = context.getResources().getIdentifier("drawable/ethics_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Ethics", _______iconId);
		subjectDrawableMap.put("Ethics_50", _______50_iconId);

		int ________iconId = context.getResources().getIdentifier("drawable/equity_icon", null, context.getPackageName());
		int ________50_iconId = context.getResources().getIdentifier("drawable/equity_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Equity Investment", ________iconId);
		subjectDrawableMap.put("Equity Investment_50", ________50_iconId);

		int _________iconId = context.getResources().getIdentifier("drawable/fixed_income_icon", null, context.getPackageName());
		int _________50_iconId = context.getResources().getIdentifier("drawable/fixed_income_icon_50", null, context.getPackageName());
		subjectDrawableMap.put("Fixed Income", _________iconId);
		subjectDrawableMap.put("Fixed Income_50", _________50_iconId);


	}
}
